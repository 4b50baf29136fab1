package app.download

/**
 * 下载监听器
 */
interface DownloadListener {

    fun onStart(url: String)

    fun onPause(url: String)

    /**
     * Progress passes the total length first, then the bytes received so far.
     */
    fun onProgress(url: String, total: Long, current: Long)

    fun onError(url: String, e: Exception)

    fun onComplete(url: String, path: String)

    fun onCancel(url: String)
}
