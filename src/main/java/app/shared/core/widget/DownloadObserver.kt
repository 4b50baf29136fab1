package app.shared.core.widget

import app.download.DownloadStatusListener

/**
 * Download events as one value each: the task's URL, its progress (0..1, negative = unchanged)
 * and its state (0 running, 1 paused, 2 reset, 3 done). A Listener is a DownloadStatusListener, so it
 * registers with the download manager like any other listener.
 */
object DownloadObserver {

    class Event(private val url: String?, private val progress: Float, private val state: Int) {
        fun getUrl(): String? = url
        fun getProgress(): Float = progress
        fun getState(): Int = state
    }

    abstract class Listener : DownloadStatusListener {
        abstract fun onDownloadChanged(event: Event)

        /**
         * Start and pause carry -1, leaving progress as it was. Finish reports 1 with state 3. No
         * callback here emits state 2.
         */
        override fun onStart(taskId: String) {
            onDownloadChanged(Event(taskId, -1f, 0))
        }

        /**
         * The second argument is dropped; only the 0..1 progress is passed on.
         */
        override fun onProgress(taskId: String, finished: Long, progress: Float) {
            onDownloadChanged(Event(taskId, progress, 0))
        }

        override fun onFinish(taskId: String, filePath: String) {
            onDownloadChanged(Event(taskId, 1f, 3))
        }

        override fun onPause(taskId: String) {
            onDownloadChanged(Event(taskId, -1f, 1))
        }
    }
}
