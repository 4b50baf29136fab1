package lib.app.common.service.home

import app.analytics.HttpClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.HomeData

/**
 * The recommend page's extra calls (blocking; run on IO).
 */
object HomeApi {

    /**
     * The evaluations older than time (the time of the last one shown):
     * GET https://api.example/installer/evaluation?time= → BoolApiResult<List<EvaluationData>>.
     * A failed call gives BoolApiResult.empty().
     */
    fun loadEvaluations(time: Long): BoolApiResult<List<HomeData.EvaluationData>> {
        // Network and parse exceptions are both caught and give BoolApiResult.empty().
        return try {
            val body = HttpClient.getInstance().get("https://api.example/installer/evaluation?time=$time").body()?.string()
            // Gson returns null for a null or empty body, and the elvis turns that into
            // BoolApiResult.empty().
            Gson().fromJson<BoolApiResult<List<HomeData.EvaluationData>>>(
                body, object : TypeToken<BoolApiResult<List<HomeData.EvaluationData>>>() {}.type
            ) ?: BoolApiResult.empty()
        } catch (e: Exception) {
            e.printStackTrace()
            BoolApiResult.empty()
        }
    }
}
