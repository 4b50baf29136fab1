package app.core.base.version

import android.app.Activity
import android.app.DownloadManager
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.JsonParser

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Asks the server for the newest release. The callback runs on the main thread; success is true
 * when a release newer than this build (CURRENT_VERSION) exists.
 */
object VersionChecker {

    const val CURRENT_VERSION = "2.3"
    const val VERSION_URL = "https://api3.gamehub.example/installer/version"

    interface Callback {
        fun onResult(checker: VersionChecker, info: VersionInfo, success: Boolean)
    }

    /** The newest release of the last check, which startUpdate downloads. */
    var latest: VersionInfo? = null
        private set

    private val client = OkHttpClient()

    fun checkVersion(callback: Callback) {
        // The check runs on a plain thread of its own, because the blocking network call must stay
        // off the main thread.
        Thread {
            var info = VersionInfo()
            try {
                client.newCall(Request.Builder().url(VERSION_URL).build()).execute().use { response ->
                    val json = JsonParser.parseString(response.body()!!.string()).asJsonObject
                    // status must be true and data must be present; otherwise the default info
                    // stays.
                    if (json.get("status").asBoolean && json.has("data")) {
                        info = Gson().fromJson(json.get("data"), VersionInfo::class.java)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // After any failure, the default info is reported with success false.
            val newer = isNewer(info.version, CURRENT_VERSION)
            // latest is only replaced by a newer release; a failed check never clears it.
            if (newer) latest = info
            // The result is posted to the main looper, so the callback may touch views.
            Handler(Looper.getMainLooper()).post { callback.onResult(this, info, newer) }
        }.start()
    }

    /** "2.10" is newer than "2.9": the dotted parts compare as numbers. */
    fun isNewer(version: String, current: String): Boolean {
        // Parts that are not numbers count as 0: "2.3-beta" compares as 2.0.
        val versionParts = version.split(".").map { it.toIntOrNull() ?: 0 }
        val currentParts = current.split(".").map { it.toIntOrNull() ?: 0 }
        // Missing parts count as 0, so "2.3.0" equals "2.3" and is not newer.
        for (i in 0 until maxOf(versionParts.size, currentParts.size)) {
            val part = versionParts.getOrElse(i) { 0 }
            val currentPart = currentParts.getOrElse(i) { 0 }
            // The first part that differs decides: 2.10 against 2.9 compares 10 with 9.
            if (part != currentPart) return part > currentPart
        }
        return false
    }
}

/**
 * Downloads the newest release found by VersionChecker through the system download manager,
 * which shows the progress and offers the APK when it is done.
 */
fun startUpdate(activity: Activity) {
    // Does nothing when no newer release was found or the release has no URL.
    val url = VersionChecker.latest?.url ?: return
    val request = DownloadManager.Request(Uri.parse(url))
        .setTitle("v" + VersionChecker.latest?.version)
        .setMimeType("application/vnd.android.package-archive")
        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.parse(url).lastPathSegment)
    val manager = activity.getSystemService(Activity.DOWNLOAD_SERVICE) as DownloadManager
    manager.enqueue(request)
    Toast.makeText(activity, "开始下载新版本", Toast.LENGTH_SHORT).show()
}
