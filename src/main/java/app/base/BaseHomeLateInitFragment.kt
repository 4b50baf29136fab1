/*
 * Defers a fragment's heavy setup until after its view is shown, behind an overlay holding a
 * progress bar and retry text. initialize launches one coroutine that waits, runs
 * runInitialization on the IO dispatcher and joins it. It then hides the progress bar, calls
 * onInitialized and onInitComplete, and hides the overlay unless notHideWaiting is set. needsInit
 * blocks a second start, initDone marks a finished run, and the retry paths reset needsInit to run
 * the sequence again.
 */
package app.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.forEach
import app.download.DownloadStatusListener
import com.gardevel.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

abstract class BaseHomeLateInitFragment : ScopedFragment() {
    /**
     * Cleared as soon as initialize starts a run, so later calls only invoke onInitComplete; set
     * back to true only for a retry.
     */
    private var needsInit = true
    private var initDone = false
    /**
     * When true, a finishing run leaves the overlay visible; showRetryButton sets it so the retry
     * text stays on screen.
     */
    private var notHideWaiting = false


    /**
     * Looks up the overlay id by name at run time and hides only a direct child of the root view
     * with that id. Nothing happens without a context or view, and the root must be a ViewGroup or
     * the cast throws.
     */
    private fun hideLateInitLayout() {
        var viewid: Int? = null
        this.context?.let {
            viewid = it.resources.getIdentifier("fl_late_init_progress", "id", it.packageName)
        }
        this.view?.let {
            ((it as ViewGroup)).forEach { childView ->
                viewid?.let { theViewId ->
                    if (childView.id == theViewId)
                        childView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Finds the overlay the same way, then hides only the progress bar inside it, leaving the
     * overlay visible.
     */
    private fun hideLateInitProgress() {
        var viewid: Int? = null
        this.context?.let {
            viewid = it.resources.getIdentifier("fl_late_init_progress", "id", it.packageName)
        }
        var progId: Int? = null
        this.context?.let {
            progId = it.resources.getIdentifier("pb_late_init_progress", "id", it.packageName)
        }
        this.view?.let {
            ((it as ViewGroup)).forEach { childView ->
                viewid?.let { theViewId ->
                    if (childView.id == theViewId)
                        progId?.let { theProgId ->
                            childView.findViewById<ProgressBar>(theProgId)?.let {
                                it.visibility = View.GONE

                            }
                        }
                }
            }
        }
    }

    fun initialize() {
        if (needsInit) {
            needsInit = false
            // Each isActive check after a pause ends the run once the scope has been cancelled,
            // before any view is touched.
            getScope().launch {
                delay(200L)
                if (!isActive) return@launch

                // The work runs as a child job, so join suspends this coroutine until
                // runInitialization returns.
                val job = launch(Dispatchers.IO) { runInitialization() }
                job.join()

                hideLateInitProgress()
                delay(50L)
                if (!isActive) return@launch
                onInitialized()
                onInitComplete()
                delay(100L)
                if (!isActive) return@launch
                if (!notHideWaiting) {
                    hideLateInitLayout()
                }

                initDone = true
            }
        } else {
            // Any call after the first, even while the run is still going, only invokes
            // onInitComplete.
            onInitComplete()

        }
    }

    open suspend fun runInitialization() {

    }

    fun isInitDone() = initDone

    abstract fun onInitialized()
    open fun onInitComplete() {
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Once a run has been started, a newly created view skips the waiting state: both hide
        // steps run and onInitialized is called at once.
        if (!needsInit) {
            hideLateInitProgress()
            hideLateInitLayout()
            onInitialized()
        }
    }

    override fun clearViews() {
    }

    fun setNotHideWaiting(notHide: Boolean = true) {
        this.notHideWaiting = notHide
    }

    /**
     * Only restarts a run that was started but never finished; before the first initialize or
     * after success it does nothing.
     */
    fun retry() {
        if (needsInit || initDone) {
            return
        }

        needsInit = true
        initialize()
    }

    fun showRetryButton() {
        try {
            // Keeps an unfinished run from hiding the overlay under the retry text; any failure
            // here, such as having no view, is caught and printed.
            setNotHideWaiting()
            val overlay = requireView().findViewById<FrameLayout>(R.id.fl_late_init_progress)
            overlay.visibility = View.VISIBLE
            val bar = requireView().findViewById<ProgressBar>(R.id.pb_late_init_progress)
            bar.visibility = View.GONE
            val retry = requireView().findViewById<TextView>(R.id.tv_late_init_retry)
            retry.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_late_init_retry).setOnClickListener {
                requireView().findViewById<TextView>(R.id.tv_late_init_retry).visibility = View.GONE
                requireView().findViewById<ProgressBar>(R.id.pb_late_init_progress).visibility = View.VISIBLE
                this@BaseHomeLateInitFragment.setNotHideWaiting(false)
                // Setting needsInit directly lets initialize launch a fresh full run without going
                // through the checks in retry.
                this@BaseHomeLateInitFragment.needsInit = true
                this@BaseHomeLateInitFragment.initialize()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    abstract fun loadContent()
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    open fun onUserVisibilityChanged(isVisibleToUser: Boolean) {
    }

    var downloadListener: DownloadStatusListener? = null
}
