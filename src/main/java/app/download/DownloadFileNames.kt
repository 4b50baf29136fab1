package app.download

/**
 * 下载文件名工具
 */
object DownloadFileNames {

    /**
     * URL 路径的最后一段作为文件名："/files/a.apk" 得到 "a.apk"
     */
    @JvmStatic
    fun getFileName(urlPath: String): String = urlPath.substringAfterLast('/')
}
