/*
 * Builds request URLs for the H5 detail and the H5 list endpoints and runs them through one shared
 * get. get fetches the body, parses it with a shared Gson into the generic result type, and turns
 * any empty body or Exception into BoolApiResult.empty(). Callers therefore get a result object
 * instead of a throw.
 */
package common.app.base.ui.home.h5game

import app.analytics.HttpClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.H5GameDetailData
import com.jaldevex.install.data.H5PageData

/**
 * The H5 games' calls (blocking; run them on IO), on the host and pattern of the neighbouring installer calls
 * (InstallerApi).
 */
object GameRepository {
    /**
     * A single Gson instance serves every call. Gson instances can be shared across threads.
     */
    private val gson = Gson()

    /**
     * Parameters go straight into the query string, for example type 1 and id abc give
     * "?type=1&id=abc".
     */
    fun fetchH5Detail(type: Int, id: String): BoolApiResult<H5GameDetailData> {
        // The anonymous TypeToken subclass keeps the full generic type
        // BoolApiResult<H5GameDetailData>, which erasure would otherwise lose at runtime.
        return get("https://api3.gamehub.example/installer/h5detail?type=$type&id=$id",
            object : TypeToken<BoolApiResult<H5GameDetailData>>() {})
    }

    fun fetchH5List(page: Int): BoolApiResult<H5PageData> {
        return get("https://api3.gamehub.example/installer/h5list?page=$page",
            object : TypeToken<BoolApiResult<H5PageData>>() {})
    }

    private fun <T> get(url: String, type: TypeToken<BoolApiResult<T>>): BoolApiResult<T> {
        try {
            val json = HttpClient.getInstance().get(url).body()?.string()
            // A null or empty body skips parsing and falls through to the empty result.
            if (!json.isNullOrEmpty()) {
                return gson.fromJson(json, type.type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return BoolApiResult.empty()
    }
}
