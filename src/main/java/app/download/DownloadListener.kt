package app.download

/**
 * 下载监听器
 */
interface DownloadListener {

    fun onStart(url: String)

    fun onPause(url: String)

    /**
     * Progress reports the byte count so far against the total.
     */
    fun onProgress(url: String, current: Long, total: Long)

    fun onError(url: String, e: Exception)

    fun onComplete(url: String, path: String)

    fun onCancel(url: String)
}
