package app.common.core.page.detail

import app.analytics.HttpClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.GameDetailData

/** The emulator game's detail call (blocking; run it on IO). */
object ApiService {
    /** GET url?id= -> {"status","msg","data": GameDetailData}; null when the call fails. */
    fun fetchEmulatorDetail(url: String, id: String): BoolApiResult<GameDetailData>? {
        return try {
            // string() reads the whole body and closes it.
            val json = HttpClient.getInstance().get("$url?id=$id").body()?.string()
            // An empty body gives null, as does any exception below.
            if (json.isNullOrEmpty()) null
            else Gson().fromJson(json, object : TypeToken<BoolApiResult<GameDetailData>>() {}.type)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
