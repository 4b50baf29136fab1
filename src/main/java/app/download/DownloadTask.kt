/*
 * Downloads one URL into a preallocated temporary file by splitting it into four ranged HTTP
 * requests run as coroutines, and keeps each range's progress in its own cache file so a later
 * start can resume. start() probes the URL on the IO dispatcher for length and name, checks free
 * space, opens the temp file, loads or builds the four DownloadBreakPoint records, then launches
 * one segment job per slot. Each segment job writes chunks at its own offset under a file lock and
 * saves its progress after every chunk. When a segment finishes, it either completes the download
 * through tryComplete or takes over half of the largest remaining range. The arrays jobs, segments
 * and finishedFlags are shared by all jobs and guarded by locking on the task; stopJobs pauses and
 * cancel discards.
 */
package app.download

import android.os.Environment
import android.os.StatFs
import app.analytics.HttpClient
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.channels.ClosedChannelException
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException

/**
 * The scope runs on Main under a SupervisorJob, so a failing segment job does not cancel its
 * siblings; launch calls that name no dispatcher run on Main.
 */
class DownloadTask(
    private val mTarget: DownloadTarget,
    private val mDownloadListener: DownloadListener
) : CoroutineScope by CoroutineScope(
    SupervisorJob() + Dispatchers.Main + CoroutineName("DownloadTask")) {

    /**
     * Set from the probe; used for the 416 completion check, for progress and to judge completion.
     */
    private var contentLength = 0L
    /**
     * Tells the last stopping segment whether to clear state (cancel) or report a pause.
     */
    private var cancelled = false
    private lateinit var tempFile: File
    private lateinit var randomTempFile: RandomAccessFile
    private var startJob: Job? = null

    /**
     * Slot i of jobs, segmentFiles, segments and finishedFlags all describe the same range.
     */
    private val jobs: Array<Job?> = Array(4) { null }
    /**
     * These names are fixed at construction from mTarget.name as it was then, before start() may
     * rename the target.
     */
    private val segmentFiles = Array(4) { File(mTarget.dir, "job${it}_${mTarget.name}.cache") }
    private val segments = Array<DownloadBreakPoint?>(4) { null }
    private val finishedFlags = BooleanArray(4) { false }

    /**
     * 下载线程
     */
    fun start() {
        synchronized(this) {
            // Restarting cancels only a probe still in progress; segment jobs already running are
            // left alone.
            startJob?.takeIf { it.isActive }?.cancel()
            startJob = launch {
                /**
                 * 解析文件名+文件大小
                 */
                val parseJob = async(Dispatchers.IO) {
                    var response: Response? = null
                    var fileSize = 0L
                    var fileName = ""
                    try {
                        response = HttpClient.getInstance().get(mTarget.url)
                        response?.apply {
                            // A missing body or unknown length gives zero or a negative value,
                            // which the check after await turns into an error.
                            fileSize = body()?.contentLength() ?: 0
                            fileName = parseFileName(this)
                            if (fileName.isEmpty()) {
                                // Without a usable Content-Disposition name, the name comes from
                                // the request URL path.
                                fileName = DownloadFileNames.getFileName(request().url().url().path)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        try {
                            response?.close()
                        } catch (ignore: Exception) {}
                    }
                    RemoteFileInfo(fileSize, fileName)
                }
                val result = parseJob.await()
                if (result.contentLength <= 0) {
                    mDownloadListener.onError(mTarget.url, DownloadException("获取文件长度失败"))
                    return@launch
                }
                contentLength = result.contentLength

                // 文件名
                if (result.fileName.isNotEmpty()) {
                    mTarget.name = result.fileName
                }

                // 存储空间
                val path = Environment.getExternalStorageDirectory()
                val stat = StatFs(path.absolutePath)
                val space = stat.availableBytes

                if (space < result.contentLength) {
                    mDownloadListener.onError(mTarget.url, DownloadException("设备内存不足"))
                    return@launch
                }

                // 文件临时存储路径
                tempFile = File(mTarget.dir, "${mTarget.name}.tmp")

                val operateRandomFile = async(Dispatchers.IO) {
                    return@async try {
                        // Without a temp file, any leftover range progress refers to bytes that no
                        // longer exist, so it is discarded.
                        if(!tempFile.exists()) {
                            // 删除已进行的分片文件
                            segmentFiles.forEach {
                                if(it.exists()) it.delete()
                            }
                        }
                        // The file is created explicitly only when its directory was missing;
                        // otherwise opening it in "rw" mode creates it.
                        if(!tempFile.parentFile.exists()) {
                            tempFile.parentFile.mkdirs()
                            tempFile.createNewFile()
                        }
                        val randomFile = RandomAccessFile(tempFile, "rw")
                        // 预设文件长度
                        randomFile.setLength(result.contentLength)
                        randomFile
                    } catch (e: IOException) {
                        null
                    }
                }
                val randomFile = operateRandomFile.await()
                if (randomFile == null) {
                    mDownloadListener.onError(mTarget.url, DownloadException("创建临时文件失败"))
                    return@launch
                }
                randomTempFile = randomFile

                // 读取旧的分片信息
                var allHasCache = true
                // Saved progress is reused only when all four records load; a single missing one
                // rebuilds every range from scratch.
                for (index in 0 until 4) {
                    segments[index] = DownloadBreakPoint.read(segmentFiles[index])
                    if(!segmentFiles[index].exists() || segments[index] == null) {
                        allHasCache = false
                        break
                    }
                }

                // 进行分片信息创建
                if (!allHasCache) {
                    // The last range takes the remainder, e.g. length 10 gives averageSize 2 and
                    // ranges starting at 0, 2, 4 and 6 with lengths 2, 2, 2 and 4.
                    val averageSize = result.contentLength / 4
                    for (index in 0 until 4) {
                        val startIndex = index * averageSize
                        val totalLength = if (index == 3) {
                            result.contentLength - index * averageSize
                        } else {
                            averageSize
                        }
                        segments[index] = DownloadBreakPoint(startIndex, totalLength).apply {
                            save(segmentFiles[index])
                        }
                    }
                }

                mDownloadListener.onStart(mTarget.url)
                // Held while the jobs are stored, so stopJobs never misses one that has started.
                synchronized(this@DownloadTask) {
                    segments.forEachIndexed { index, _ ->
                        jobs[index] = startSegmentJob(index, segments[index]!!)
                    }
                }
            }
        }
    }

    /**
     * 每个下载线程
     */
    private fun startSegmentJob(index: Int, segment: DownloadBreakPoint) = launch(Dispatchers.IO) {
        // A range restored as fully fetched makes no request and only checks whether the whole
        // file is done.
        if(segment.remaining <= 0) {
            tryComplete()
            return@launch
        }
        var response: Response? = null
        try {
            // The end offset is inclusive: index 100 with 50 remaining requests bytes 100 to 149.
            response = HttpClient.getInstance().downloadRange(
                mTarget.url,
                segment.index,
                segment.index + segment.remaining - 1
            )
            // 服务器驳回下载请求，判断是否已完成
            if(response.code() == 416 && segment.index == contentLength) {
                tryComplete()
                return@launch
            } else if(response.code() == 200) {
                // 服务器不支持分段下载：报告一次错误并停止所有分段
                synchronized(this@DownloadTask) {
                    if(isActive) {
                        stopJobs()
                        mDownloadListener.onError(mTarget.url, DownloadException("服务器不支持断点续传"))
                    }
                }
                return@launch
            } else if(response.code() != 206) {
                // Any status other than 206 is retried after a delay.
                retry(this, index, segment)
                return@launch
            }
            // 进行下载操作
            val buff = ByteArray(1024)
            val inputStream = response.body()?.byteStream()
            if(inputStream != null) {
                var len: Int
                while (inputStream.read(buff).also { len = it } > 0) {
                    // Cancellation is checked once per chunk, because a blocking read does not
                    // stop by itself when the job is cancelled.
                    if(!isActive) {
                        // 协程已取消，停止下载
                        inputStream.close()
                        // Only the last segment to stop reports the pause or clears the cancelled
                        // state and closes the shared file.
                        if(hasEnoughFinishedSegments(index)) {
                            if(cancelled) {
                                clearState()
                            } else {
                                mDownloadListener.onPause(mTarget.url)
                            }
                            randomTempFile.close()
                        } else {
                            finishedFlags[index] = true
                        }
                        return@launch
                    }
                    // 同步写
                    while (true) {
                        var fileLock: FileLock? = null
                        try {
                            fileLock = randomTempFile.channel.tryLock()
                        } catch (closed: ClosedChannelException) {
                            // 文件已被其他分段关闭（暂停、取消或完成），本分段结束
                            return@launch
                        } catch (ignore: IOException) {}
                        catch (ignore: OverlappingFileLockException) {}
                        if(fileLock == null) {
                            continue
                        }
                        randomTempFile.seek(segment.index)
                        randomTempFile.write(buff, 0, len)
                        fileLock.release()
                        break
                    }
                    // Progress is saved after every chunk, so a restart resumes from the last
                    // written byte of this range.
                    segment.index += len
                    segment.remaining -= len
                    segment.save(segmentFiles[index])
                    mDownloadListener.onProgress(mTarget.url, contentLength, downloadedBytes(contentLength))
                }
                if(segment.remaining <= 0) {
                    // True means other ranges still have bytes left, so this idle slot helps out
                    // with the largest of them.
                    if(tryComplete()) {
                        splitLargestSegment(index)
                    }
                }
            } else {
                retry(this, index, segment)
            }
        } catch (e: Exception) {
            // Any failure during the request or the write is retried after a delay, resuming from
            // the saved offset.
            e.printStackTrace()
            retry(this, index, segment)
        } finally {
            response?.close()
        }
    }

    /**
     * 尝试完成下载，当所有分段结束时，下载回被成功执行
     * @return False：下载已完成，True：下载未完成
     */
    fun tryComplete(): Boolean {
        // Uses the same monitor as the @Synchronized methods, so the completion check, rename and
        // callback never run at the same time as the other locked steps.
        synchronized(this) {
            val downloadComplete = isDownloadComplete()
            if(downloadComplete) {
                randomTempFile.close()
                val file = File(mTarget.dir, mTarget.name)
                tempFile.renameTo(file)
                segmentFiles.forEach {
                    it.delete()
                }
                mDownloadListener.onComplete(mTarget.url, file.absolutePath)
            }
            // Inverted on purpose: the caller reads true as "still work to do".
            return !downloadComplete
        }
    }

    private fun splitLargestSegment(index: Int) {
        synchronized(this) {
            // Example: if the largest remaining range starts at 0 with 10 MB, the owning slot
            // keeps the first 5 MB and the caller's slot takes the rest from offset 5 MB.
            var startIndex = 0L
            var largestSize = 0L
            var segmentIndex = 0
            segments.forEach {
                // Strict comparison keeps the first slot on a tie.
                if(it != null && it.remaining > largestSize) {
                    startIndex = it.index
                    largestSize = it.remaining
                    segmentIndex = segments.indexOf(it)
                }
            }
            val segment = segments[segmentIndex]
            // Ranges under 4 MB are not split; the cancelled job stops at its next chunk.
            if(segment != null && largestSize >= 4 shl 20) {
                // 分割最大分片，4MB以上
                // 1.取消最大分段任务
                jobs[segmentIndex]?.cancel()
                val averageSize = largestSize / 2
                segments[segmentIndex] = DownloadBreakPoint(startIndex, averageSize).apply { save(segmentFiles[segmentIndex]) }
                segments[index] = DownloadBreakPoint(startIndex + averageSize, largestSize - averageSize).apply { save(segmentFiles[index]) }
                // 2.创建新任务
                jobs[segmentIndex] = startSegmentJob(segmentIndex, segments[segmentIndex]!!)
                jobs[index] = startSegmentJob(index, segments[index]!!)
            }
        }
    }

    /**
     * Segment jobs only notice cancellation at their next chunk, so the file is closed and onPause
     * is reported by them, not here.
     */
    fun stopJobs() {
        synchronized(this) {
            startJob?.takeIf { it.isActive }?.cancel()
            jobs.forEach {
                it?.takeIf { job -> job.isActive }?.cancel()
            }
        }
    }

    @Synchronized
    fun cancel() {
        // 暂停时已无分段在运行，由这里完成清理
        val paused = jobs.none { it?.isActive == true } && ::tempFile.isInitialized
        cancelled = true
        stopJobs()
        if (paused) clearState()
        val targetFile = File(mTarget.dir, mTarget.name)
        // Also removes an already completed target file of the same name.
        if (targetFile.exists()) targetFile.delete()
        segmentFiles.forEach {
            if(it.exists()) {
                it.delete()
            }
        }
    }

    /**
     * 所有任务结束时，只有最后一个任务能得到成功回调
     * 最后一个任务需要做出成功的判断，失败回调时不需要做出任何处理
     * @return True：已无进行中的任务且其他分段都已结束或已下载完；False：还存在进行中的任务或未结束的分段
     */
    @Synchronized
    private fun hasEnoughFinishedSegments(index: Int): Boolean {
        // Marks this slot finished. True only when no segment job is active and every slot has set
        // its finished flag, has nothing left to fetch, or has a job that already ended (one that
        // was waiting to retry). The flags are then reset for the next pause.
        finishedFlags[index] = true
        // A null job or one that has completed both count as finished.
        val last = jobs.none { it?.isActive == true } && finishedFlags.indices.all {
            finishedFlags[it] || (segments[it]?.remaining ?: 0) <= 0 || jobs[it]?.isCompleted != false
        }
        if (last) finishedFlags.fill(false)
        return last
    }

    @Synchronized
    private fun isDownloadComplete(): Boolean {
        // A range whose offset has reached contentLength counts as done even if remaining is still
        // positive.
        return segments.none {
            it != null && it.remaining > 0 && it.index < contentLength
        }
    }

    /**
     * Resets the flags so the task can be started again, then reports the cancellation.
     */
    private fun clearState() {
        cancelled = false
        finishedFlags.fill(false)
        segmentFiles.forEach { it.delete() }
        tempFile.delete()
        mDownloadListener.onCancel(mTarget.url)
    }

    private suspend fun retry(scope: CoroutineScope, index: Int, segment: DownloadBreakPoint) {
        // Waits five seconds, cancels the failed job's own scope, and starts a fresh job from the
        // task scope with the same breakpoint, so it resumes from that segment's current offset.
        delay(5000)
        scope.cancel()
        jobs[index] = startSegmentJob(index, segment)
    }

    /**
     * 解析文件名
     */
    private fun parseFileName(response: Response): String {
        var name = ""
        // Example: attachment; filename="a.zip" splits on "; " into two parts, and the second
        // becomes a.zip once the key and quotes are removed.
        val header = response.header("Content-Disposition")
        if (!header.isNullOrEmpty()) {
            val split = header
                .replace("attachment;filename=", "")
                .replace("filename*=utf-8", "")
                .split("; ")
            if (split.size > 1) {
                name = split[1].replace("filename=", "")
                    .replace("\"", "")
                    .substringAfterLast('/')
                    .substringAfterLast('\\')
                if (name == "." || name == "..") {
                    name = ""
                }
            }
        }
        return name
    }

    private fun downloadedBytes(contentLength: Long): Long {
        // Total minus what every range still needs: length 1000 with 100, 0, 50 and 0 remaining
        // gives 850.
        var downloaded = contentLength
        segments.forEach { downloaded -= it?.remaining ?: 0 }
        return downloaded
    }

}
