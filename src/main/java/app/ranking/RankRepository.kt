/*
 * Fetches one page of ranking items for a group and period over HTTP and parses the JSON reply
 * into a typed result with a lazily built Gson.
 */
package app.ranking

import app.analytics.HttpClient
import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.RankItemData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object RankRepository {
    private val mGson: Gson by lazy { Gson() }

    fun fetchRankList(group: String, period: String, page: Int): BoolApiResult<List<RankItemData>> {
        try {
            val body = HttpClient.getInstance().get(
                "http://api.example/installer/roll?group=$group&period=$period&page=$page"
            ).body()
            val result = body?.string()
            if (!result.isNullOrEmpty()) {
                return mGson.fromJson(result, RankResultType().type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached on a null or empty body or any thrown exception, so callers get an empty result,
        // not an error.
        return BoolApiResult.empty()
    }

    class RankResultType : TypeToken<BoolApiResult<List<RankItemData>>>()
}
