/*
 * Fetches home-page data over HTTP, parses the JSON body with Gson into a BoolApiResult<HomeData>,
 * and keeps the parsed data in cachedHome. loadPage does the fetch and reports success. isCached
 * answers from the cache first and falls back to loadPage.
 */
package app.category

import app.analytics.HttpClient
import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.HomeData
import com.jaldevex.install.data.HomeInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object HomeCache {

    /**
     * Each constant's path is appended to the base address to form the request URL for that page.
     */
    enum class PageType(val path: String) {
        RECOMMEND("hotpro"),
        GAME(""),
        APPLICATION(""),
        RANK(""),
        COLLECTION("")
    }

    /**
     * Written only by loadPage, and set from every result. A failed or empty load therefore resets
     * it to null and drops earlier data.
     */
    var cachedHome: HomeData? = null
        private set
    /**
     * The Gson instance is created on first use and then reused for every parse.
     */
    val gsonLazy by lazy { Gson() }

    fun loadPage(whichPage: PageType): Boolean {
        // Any exception from the request or the parse is printed and yields a null response. An
        // empty body also yields null, because takeIf drops it before parsing.
        val response = try {
            HttpClient.getInstance()
                .get("https://api.example/installer/${whichPage.path}")
                .body()
                ?.string()
                ?.takeIf { it.isNotEmpty() }
                ?.let {
                    when (whichPage) {
                        PageType.RECOMMEND -> gsonLazy.fromJson<BoolApiResult<HomeData>>(
                            it,
                            object :
                                TypeToken<BoolApiResult<HomeData>>() {}.type
                        )

                        PageType.GAME -> TODO()
                        PageType.APPLICATION -> TODO()
                        PageType.RANK -> TODO()
                        PageType.COLLECTION -> TODO()
                    }
                }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        when (whichPage) {
            PageType.RECOMMEND -> {
                val result = response as BoolApiResult<HomeData>?
                cachedHome = result?.data
                // Success needs all three conditions. For example, status true with null data
                // returns false and leaves cachedHome null.
                return result != null && result.status && result.data != null
            }

            PageType.GAME -> TODO()
            PageType.APPLICATION -> TODO()
            PageType.RANK -> TODO()
            PageType.COLLECTION -> TODO()
        }
    }

    /**
     * True when the page's data is at hand; the page is loaded first when nothing is cached yet.
     */
    fun isCached(whichPage: PageType): Boolean = cachedHome != null || loadPage(whichPage)

    init {
        HomeInfo()
    }
}
