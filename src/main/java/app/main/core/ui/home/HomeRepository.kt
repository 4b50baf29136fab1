package app.main.core.ui.home

import app.analytics.HttpClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.GameCategoryItemData

/**
 * The home screens' category lists (blocking; run on IO).
 */
object HomeRepository {

    /**
     * One page of a category's games: GET https://api3.gamehub.example/installer/categorygames?id=&page=
     * → BoolApiResult<List<GameCategoryItemData>>. A failed call gives BoolApiResult.empty().
     */
    fun loadCategoryGames(id: String, page: Int): BoolApiResult<List<GameCategoryItemData>> {
        return try {
            // The id is URL-encoded so characters such as & or spaces stay inside its query value.
            val url = "https://api3.gamehub.example/installer/categorygames?id=" +
                    java.net.URLEncoder.encode(id, "UTF-8") + "&page=" + page
            val body = HttpClient.getInstance().get(url).body()?.string()
            // The TypeToken keeps the generic element type for Gson. A null body parses to null
            // and becomes empty().
            Gson().fromJson<BoolApiResult<List<GameCategoryItemData>>>(
                body, object : TypeToken<BoolApiResult<List<GameCategoryItemData>>>() {}.type
            ) ?: BoolApiResult.empty()
        } catch (e: Exception) {
            e.printStackTrace()
            BoolApiResult.empty()
        }
    }
}
