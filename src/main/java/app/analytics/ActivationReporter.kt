/*
 * Builds statistics GET requests and fires them asynchronously through HttpClient. Nothing is sent
 * until setIdentity supplies a non-blank identity. The report helpers check their input and then
 * call send, which adds the logged-in uid and whether a push notification was opened.
 */
package app.analytics

import android.content.Context
import app.usercenter.LoginManager
import com.jaldevex.install.urora.PushMessageReceiver
import java.io.IOException
import java.net.URLEncoder
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

object ActivationReporter {

    /**
     * Starts empty, so every send call returns without a request until setIdentity stores a
     * non-blank value.
     */
    private var identity: String = ""

    /**
     * One instance is shared by every request, and it discards both responses and failures.
     */
    private val callback = object : Callback {
        override fun onFailure(call: Call, e: IOException) {
        }

        override fun onResponse(call: Call, response: Response) {
        }
    }

    /**
     * Java callers also get a three-argument form that sends gameId "0".
     */
    @JvmOverloads
    fun send(action: String, channel: String, title: String, gameId: String = "0") {
        if (identity.isBlank()) return
        val uid = LoginManager.loginInfo.userInfo.uid
        // Sent as origin, 1 if PushMessageReceiver reports an opened notification and 0 otherwise.
        val origin = if (PushMessageReceiver.notificationOpened) 1 else 0
        // Each free-text value is URL-encoded as UTF-8 so the Chinese action names and titles stay
        // intact in the query, while origin is a plain digit.
        val url = "https://stats.example/installer_activation.php?identity=${URLEncoder.encode(identity, "UTF-8")}&action=${URLEncoder.encode(action, "UTF-8")}&uid=${URLEncoder.encode("$uid", "UTF-8")}&channel=${URLEncoder.encode(channel, "UTF-8")}&title=${URLEncoder.encode(title, "UTF-8")}&origin=${origin}&pack=mypack&version=2.3&gid=${URLEncoder.encode(gameId, "UTF-8")}"
        HttpClient.getInstance().getAsync(url, callback)
    }

    fun getIdentity(): String = identity
    fun setIdentity(identity: String) {
        this.identity = identity
    }

    fun reportReservation(gameId: String, name: String) {
        if (gameId.isEmpty()) return
        send("预约", "", name, gameId)
    }

    fun reportDownload(url: String?, name: String?) {
        if (url.isNullOrEmpty()) return
        // The download URL is passed as gameId, so it goes out as the gid value with action 下载.
        send("下载", "", name ?: "", url)
    }

    fun reportInstall(url: String?, name: String?) {
        if (url.isNullOrEmpty()) return
        send("安装", "", name ?: "", url)
    }

    fun init(context: Context) {
    }
}
