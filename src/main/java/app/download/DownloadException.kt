package app.download

import java.io.IOException

/**
 * 下载异常
 */
class DownloadException(message: String, cause: Throwable? = null) : IOException(message, cause)
