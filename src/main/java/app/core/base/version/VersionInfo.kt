package app.core.base.version

/**
 * The newest release as the server describes it: version name, APK address and notes.
 */
data class VersionInfo(
    val version: String = "",
    val url: String? = null,
    val content: String? = null
)
