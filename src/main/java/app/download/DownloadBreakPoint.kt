/*
 * Keeps a download's resume point as two longs, saved to a file as the text "index,remaining";
 * read parses the same format back.
 */
package app.download

import app.util.FileUtils
import java.io.File

/**
 * 下载进度断点
 */
data class DownloadBreakPoint
    internal constructor(
        @Volatile var index: Long,
        @Volatile var remaining: Long
) {
    @Synchronized
    fun save(file: File) {
        // Overwrites the whole file, and @Synchronized keeps two saves on one instance from
        // interleaving.
        file.writeText("$index,$remaining")
    }

    companion object {
        /**
         * 读取断点文件
         */
        fun read(file: File): DownloadBreakPoint? {
            val content = FileUtils.readBytes(file) ?: ByteArray(0)
            val list: List<String> = String(content).split(',')
            try {
                // Only exactly two numeric fields are accepted: "1024,2048" gives (1024, 2048),
                // while an empty or missing file, "1,2,3", a non-number or a trailing newline
                // gives null.
                if (list.size == 2) {
                    val index: Long = list[0].toLong()
                    val remaining: Long = list[1].toLong()
                    return DownloadBreakPoint(index, remaining)
                }
            } catch (e: NumberFormatException) {
            }
            return null
        }
    }

}
