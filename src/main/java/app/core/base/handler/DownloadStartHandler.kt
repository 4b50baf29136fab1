package app.core.base.handler

import android.app.Activity
import android.widget.Toast

/**
 * What a screen does right after it has handed a new download to the download manager: it tells
 * the user that the download has begun.
 */
object DownloadStartHandler {
    fun onDownloadStarted(activity: Activity) {
        // A screen that is already finishing gets no toast.
        if (activity.isFinishing) return
        Toast.makeText(activity, "已开始下载", Toast.LENGTH_SHORT).show()
    }
}
