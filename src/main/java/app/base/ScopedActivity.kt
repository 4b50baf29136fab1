/*
 * Gives an activity a main-thread coroutine scope: the activity is itself the CoroutineScope
 * through its MainScope context, and onDestroy cancels it so every coroutine launched from it
 * stops.
 */
package app.base

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.plus

abstract class ScopedActivity : AppBaseActivity(), CoroutineScope {
    private val scope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    init {
        @Suppress("LeakingThis")
        this + CoroutineName(this::class.java.simpleName)

    }

    override fun onDestroy() {
        super.onDestroy()

        cancel()
    }
}
