/*
 * Gives fragments a main-thread coroutine scope named after the concrete class and cancelled in
 * onDestroy, and requires subclasses to release their views through clearViews after each
 * onDestroyView.
 */
package app.base

import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.plus

abstract class ScopedFragment : Fragment() {
    private var scope = MainScope()

    init {
        @Suppress("LeakingThis")
        this.scope += CoroutineName(this::class.java.simpleName)
    }

    /**
     * A replaced scope means callers after onDestroy get a working scope instead of one whose new
     * coroutines are cancelled at once.
     */
    fun getScope(): CoroutineScope {
        // Recreate the scope once it has been cancelled
        if (!scope.isActive) {
            scope = MainScope() + CoroutineName(this::class.java.simpleName)
        }

        return scope
    }

    override fun onDestroy() {
        super.onDestroy()
        getScope().cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    abstract fun clearViews()
}
