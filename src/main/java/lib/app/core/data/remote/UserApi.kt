package lib.app.core.data.remote

import app.analytics.HttpClient
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.GiftPackKey
import java.io.IOException
import java.net.URLEncoder

/** The user's own data on the gift server. Blocking calls: run them off the main thread. */
object UserApi {

    /**
     * The gift packs (codes) the user with this token has drawn; BoolApiResult.empty() ("网络连接错误")
     * when the server can't be reached or answers something else.
     */
    @JvmStatic
    fun getMyGiftPacks(token: String): BoolApiResult<Array<GiftPackKey>> {
        try {
            // The token is URL-encoded, so characters such as & or + reach the server intact.
            val body = HttpClient.getInstance()
                .get("https://api.giftbox.example/installer/mylibao?token=" + URLEncoder.encode(token, "UTF-8"))
                .body()?.string()
            // A null body falls through to BoolApiResult.empty(). Gson's syntax errors extend
            // JsonParseException and are caught. Other runtime exceptions reach the caller.
            if (body != null) {
                val type = object : TypeToken<BoolApiResult<Array<GiftPackKey>>>() {}.type
                return Gson().fromJson(body, type)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JsonParseException) {
            e.printStackTrace()
        }
        return BoolApiResult.empty()
    }
}
