package app.download

/**
 * 下载目标：地址、保存目录和文件名（文件名可由服务器返回的名称替换）
 */
class DownloadTarget(val url: String, val dir: String, var name: String)
