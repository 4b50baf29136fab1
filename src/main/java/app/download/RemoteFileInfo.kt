package app.download

/**
 * 远程文件信息
 * @param contentLength 远程文件字节数
 * @param fileName 远程文件名
 */
data class RemoteFileInfo(val contentLength: Long, val fileName: String)
