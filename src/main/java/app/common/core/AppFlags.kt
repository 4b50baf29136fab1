package app.common.core

/**
 * App-wide switches. Limited mode hides the emulator page's start and download buttons; nothing in the code
 * turns it on, so it stays off unless set.
 */
object AppFlags {
    @JvmStatic
    var limitedMode = false

    @JvmStatic
    fun isLimitedMode(): Boolean = limitedMode
}
