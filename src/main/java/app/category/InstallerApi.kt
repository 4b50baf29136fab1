/*
 * Wraps synchronous HTTP calls for the collection, subscription, game list, game detail and
 * comment services. Each method builds a URL or JSON body, sends it through HttpClient, reads the
 * whole body as a string and decodes it with one shared Gson. Generic result types are decoded
 * with a TypeToken. Exceptions are printed and swallowed, and an empty body counts as failure.
 * What a failure returns differs by method: null for the two collection lists and the game detail,
 * an empty() result for most others, and a status=false result with a message for updateCollect.
 */
package app.category

import app.analytics.HttpClient
import app.usercenter.LoginManager
import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.CodeApiResult
import com.jaldevex.install.data.GameCollectItemData
import com.jaldevex.install.data.GameCommentListData
import com.jaldevex.install.data.GameDetailData
import com.jaldevex.install.data.GamePageListData
import com.jaldevex.install.data.IntApiResult
import com.jaldevex.install.data.KeyValue
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object InstallerApi {
    /**
     * Built on the first call and reused by every method; lazy's default synchronized mode means
     * concurrent first calls still get one instance.
     */
    val gson: Gson by lazy { Gson() }

    // action 0 adds the game to the collection, 1 removes it
    fun updateCollect(token: String, type: Int, gameId: String, action: Int): BoolApiResult<*> {
        val url = when (action) {
            0 -> {
                "https://api3.gamehub.example/installer/collectionadd?token=$token&type=$type&gid=$gameId"
            }
            1 -> {
                "https://api3.gamehub.example/installer/collectiondelete?token=$token&type=$type&gid=$gameId"
            }
            else -> {
                ""
            }
        }

        // A null or empty body skips the return and falls through to the status=false result
        // below, just as a thrown exception does.
        try {
            val body = HttpClient.getInstance().get(url).body()
            val jsonString = body?.string()
            if (jsonString != null && jsonString.isNotEmpty()) {
                // Parsed with the raw class instead of a TypeToken, so Gson decodes any data
                // payload without a declared element type; the return type is BoolApiResult<*> for
                // that reason.
                return gson.fromJson(jsonString, BoolApiResult::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Built fresh on every failure, so this method never returns null, unlike getCollectList
        // and getGameDetail.
        return BoolApiResult<Any>(
            status = false,
            msg = "网络连接错误"
        )
    }

    /**
     * Calls the same collectionlist endpoint as getSubscribeList, but with type=1. The body is
     * decoded as a bare JSON array, not a wrapped result object. Null means the request failed,
     * which callers can tell apart from an empty list.
     */
    fun getCollectList(token: String): List<GameCollectItemData>? {
        // The anonymous TypeToken subclass keeps List<GameCollectItemData> at runtime. A plain
        // List class would lose the element type to erasure.
        val typeToken: Type = object : TypeToken<List<GameCollectItemData>>() {}.getType()
        try {
            val body =
                HttpClient.getInstance().get("https://api3.gamehub.example/installer/collectionlist?type=1&token=$token")
                    .body()
            val jsonString = body?.string()
            if (jsonString != null && jsonString.isNotEmpty()) {
                val result: List<GameCollectItemData> = gson.fromJson(jsonString, typeToken)
                return result
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Reports whether gameId is in the token's collection for the given type. On failure it
     * returns BoolApiResult.empty() rather than null.
     */
    fun getCollectStatus(
        token: String, type: Int,
        gameId: String
    ): BoolApiResult<Int> {
        val typeToken: Type = object : TypeToken<BoolApiResult<Int>>() {}.getType()
        try {
            val body =
                HttpClient.getInstance().get("https://api3.gamehub.example/installer/collectionstatus?token=$token&type=$type&gid=$gameId")
                    .body()
            val jsonString = body?.string()
            if (jsonString != null && jsonString.isNotEmpty()) {
                val result: BoolApiResult<Int> = gson.fromJson(jsonString, typeToken)
                return result
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return BoolApiResult.empty()
    }

    /**
     * Posts a JSON page request for one game's comments, 10 per page, with fixed appId and style
     * fields.
     */
    fun getComments(gameId: String, pageNo: Int): IntApiResult<GameCommentListData> {
        val params = JsonObject()
        params.addProperty("conId", gameId)
        params.addProperty("pageNo", pageNo)
        params.addProperty("pageSize", 10)
        params.addProperty("appId", 12)
        params.addProperty("style", 1)
        val typeToken: Type = object : TypeToken<IntApiResult<GameCommentListData>>() {}.getType()

        try {
            val body = HttpClient.getInstance()
                .postJson("https://comment2.gamehub.example/api/List", params.toString()).body()
            val jsonString = body?.string()
            if (jsonString != null && jsonString.isNotEmpty()) {
                val result: IntApiResult<GameCommentListData> = gson.fromJson(jsonString, typeToken)
                // A response without data is still returned as parsed. Only when data exists are
                // its lists walked.
                if (result.data != null) {
                    val list = result.data!!.list
                    if (list != null) {
                        // Each item in both list and hotList gets initIsLiked(gameId) before
                        // return, so callers receive the liked state already set. A null list is
                        // skipped.
                        for (data in list) {
                            data.initIsLiked(gameId)
                        }
                    }
                    val hotList = result.data!!.hotList
                    if (hotList != null) {
                        for (data in hotList) {
                            data.initIsLiked(gameId)
                        }
                    }
                }
                return result
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return IntApiResult.empty()
    }

    /**
     * Returns null on an empty body or an exception, where getGamePageList returns an empty()
     * result instead.
     */
    fun getGameDetail(id: String): BoolApiResult<GameDetailData>? {
        val typeToken: Type = object : TypeToken<BoolApiResult<GameDetailData>>() {}.getType()
        try {
            val response =
                HttpClient.getInstance()
                    .get("https://api3.gamehub.example/installer/gamedetail?id=$id")
            val body = response.body()
            val jsonString = body?.string()

            if (jsonString != null && jsonString.isNotEmpty()) {
                val result: BoolApiResult<GameDetailData> = gson.fromJson(jsonString, typeToken)
                return result
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Builds group, type and page into the query string. BrowseFragment calls it with "soft",
     * "pro" and page 1 for its first tab.
     */
    fun getGamePageList(
        group: String,
        type: String,
        page: Int
    ): BoolApiResult<GamePageListData> {
        val typeToken: Type = object : TypeToken<BoolApiResult<GamePageListData>>() {}.getType()
        try {
            val body =
                HttpClient.getInstance().get("https://api3.gamehub.example/installer/androidlist?group=$group&type=$type&page=$page")
                    .body()
            val jsonString = body?.string()
            if (jsonString != null && jsonString.isNotEmpty()) {
                val result: BoolApiResult<GamePageListData> = gson.fromJson(jsonString, typeToken)
                return result
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return BoolApiResult.empty()
    }

    /**
     * Differs from getCollectList only in the type=2 query value. It shares the same bare-array
     * decoding and the same null-on-failure rule.
     */
    fun getSubscribeList(token: String): List<GameCollectItemData>? {
        val typeToken: Type =
            object : TypeToken<List<GameCollectItemData>>() {}.getType()
        try {
            val body = HttpClient.getInstance()
                .get("https://api3.gamehub.example/installer/collectionlist?type=2&token=$token")
                .body()
            val jsonString = body?.string()
            if (jsonString != null && jsonString.isNotEmpty()) {
                val result: List<GameCollectItemData> = gson.fromJson(jsonString, typeToken)
                return result
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun submitComment(
        gameId: String,
        title: String,
        content: String
    ): CodeApiResult<Map<String, String>> {
        // Passes a null hfId, so the request body carries no reply field.
        return submitCommentWithReply(gameId, title, content, null)
    }

    fun submitCommentWithReply(
        gameId: String,
        title: String,
        content: String,
        hfId: String?
    ): CodeApiResult<Map<String, String>> {
        val params = JsonObject()
        params.addProperty("appId", 12)
        params.addProperty("conId", gameId)
        params.addProperty("title", title)
        params.addProperty("content", content)
        // A null or empty hfId leaves the field out, and the submission is posted as a top-level
        // comment.
        if (hfId != null && !hfId.isEmpty()) {
            params.addProperty("hfId", hfId)
        }
        params.addProperty("platform", 3)
        val typeToken: Type =
            object : TypeToken<CodeApiResult<Map<String, String>>>() {}.getType()

        // Read once before sending. An empty token sends the body without an auth header; any
        // other value is attached as the authorizationapp header.
        val userToken: String = LoginManager.instance.token
        try {
            if (userToken.isEmpty()) {
                val body = HttpClient.getInstance()
                    .postJson("https://comment2.gamehub.example/api/Submit", params.toString()).body()?.string()

                // 解析响应
                if (body != null && body.isNotEmpty()) {
                    // Both branches decode the same result type the same way. They differ only in
                    // whether the header is sent.
                    val result: CodeApiResult<Map<String, String>> =
                        gson.fromJson(body, typeToken)
                    return result
                }
            } else {
                val body = HttpClient.getInstance()
                    .postJson("https://comment2.gamehub.example/api/Submit", params.toString(),
                        KeyValue(
                            "authorizationapp",
                            userToken
                        )
                    ).body()?.string()

                // 解析响应
                if (body != null && body.isNotEmpty()) {
                    val result: CodeApiResult<Map<String, String>> =
                        gson.fromJson(body, typeToken)
                    return result
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return CodeApiResult.empty()
    }

    /**
     * Posts a "ding" vote for one comment and returns the decoded CodeApiResult<Boolean>. Nothing
     * here updates the liked flag that initIsLiked set on the comment objects.
     */
    fun likeComment(commentId: String): CodeApiResult<Boolean> {
        val params = JsonObject()
        params.addProperty("type", "ding")
        params.addProperty("commentId", commentId)
        val typeToken: Type = object : TypeToken<CodeApiResult<Boolean>>() {}.getType()
        try {
            val body = HttpClient.getInstance()
                .postJson("https://comment2.gamehub.example/api/DingCai", params.toString()).body()?.string()
            if (body != null && body.isNotEmpty()) {
                val result: CodeApiResult<Boolean> = gson.fromJson(body, typeToken)
                return result
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached on an empty body or any exception, so callers always get a non-null result.
        return CodeApiResult.empty()
    }
}
