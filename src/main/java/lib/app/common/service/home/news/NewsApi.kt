package lib.app.common.service.home.news

import app.analytics.HttpClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.GuideData
import com.jaldevex.install.data.NewsDetailPageData
import com.jaldevex.install.data.NewsPageData

/**
 * The news calls (blocking; run them on IO): an article page, the older article page, a guide's page.
 * The older page's URL is built by its screen; the others follow the host and pattern of the neighbouring
 * installer calls. A failed call gives null (a guide: GuideData without data).
 */
object NewsApi {
    private val gson = Gson()

    /** The older article page at url (ui/home/NewsWebActivity). */
    fun getNewsDetail(url: String, token: String?): NewsDetailPageData? {
        return get(withToken(url, token), object : TypeToken<BoolApiResult<NewsDetailPageData>>() {})
    }

    /** An article (news/NewsWebActivity): text, related news (xwtj) and the game block (self). */
    fun getNewsPage(id: String, token: String?): NewsPageData? {
        return get(withToken("https://api3.gamehub.example/installer/newspage?id=$id", token),
            object : TypeToken<BoolApiResult<NewsPageData>>() {})
    }

    /** Page (1-based) of a guide (GuideWebActivity), with the guide's page titles. */
    fun loadGuide(id: String, page: Int): GuideData {
        // A failed guide call still returns a GuideData, with both fields null.
        return get("https://api3.gamehub.example/installer/guide?id=$id&page=$page",
            object : TypeToken<BoolApiResult<GuideData>>() {}) ?: GuideData(null, null)
    }

    /**
     * The token is added as the first or a further query parameter. For example,
     * ".../newspage?id=5" with token "abc" becomes ".../newspage?id=5&token=abc". With no token,
     * the URL is unchanged.
     */
    private fun withToken(url: String, token: String?) =
        if (token.isNullOrEmpty()) url else url + (if (url.contains('?')) "&" else "?") + "token=" + token

    /**
     * Only a true status returns data, and the data itself can be null. A false status, an empty
     * body, an exception or bad JSON all give null, so callers can't tell them apart.
     */
    private fun <T> get(url: String, type: TypeToken<BoolApiResult<T>>): T? {
        try {
            val json = HttpClient.getInstance().get(url).body()?.string()
            if (!json.isNullOrEmpty()) {
                val result: BoolApiResult<T> = gson.fromJson(json, type.type)
                if (result.status) return result.data
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
