package app.usercenter

import app.analytics.HttpClient

import com.jaldevex.install.data.IntApiResult

import com.google.gson.Gson
import com.google.gson.JsonParseException

import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object ApiClient {

    @JvmField
    val instance = this

    val defaultGson = Gson()

    /**
     * Builds the type IntApiResult<elementClass> at runtime so Gson can fill the generic field,
     * which a plain Class token loses to erasure.
     */
    class ParameterizedResultType(private val elementClass: Class<*>) : ParameterizedType {

        override fun getActualTypeArguments(): Array<Type> {
            return kotlin.arrayOf(elementClass)
        }

        override fun getOwnerType(): Type? {
            return null
        }

        override fun getRawType(): Type {
            return IntApiResult::class.java
        }
    }

    /**
     * Never throws IOException, JsonParseException or IllegalStateException: these and a null body all become
     * IntApiResult(0, "网络连接错误").
     */
    fun <T> getApiResult(params: Map<String, Any?>, clazz: Class<T>, gson: Gson = defaultGson): IntApiResult<T> {

        val textBody: String?
        try {
            textBody = HttpClient.getInstance().get(
                "https://i.portal.example/api.html${buildQueryString(
                    params
                )}"
            ).body()?.string()
            if (textBody != null) {
                return gson.fromJson<IntApiResult<T>>(
                    textBody,
                    ParameterizedResultType(clazz)
                )
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JsonParseException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        // Also reached when the response has no body.
        return IntApiResult(0, "网络连接错误")
    }

    /**
     * Same error handling as getApiResult, but params go in a form body instead of the query
     * string.
     */
    fun <T> postApiResult(params : Map<String,Any?>, clazz : Class<T>, gson: Gson = defaultGson): IntApiResult<T> {
        val textBody: String?
        try {
            textBody = HttpClient.getInstance().postForm("https://i.portal.example/api.html", params.mapValues { it.value.toString() }).body()?.string()
            if (textBody != null) {
                return gson.fromJson<IntApiResult<T>>(
                    textBody,
                    ParameterizedResultType(clazz)
                )
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JsonParseException) {
            e.printStackTrace()
        } catch (e : IllegalStateException) {
            e.printStackTrace()
        }
        return IntApiResult(0, "网络连接错误")
    }

    /** The password login: a form post of the signed fields, read with the caller's Gson. */
    fun <T> requestLogin(params: Map<String, String>, clazz: Class<T>, gson: Gson): IntApiResult<T> {
        return postApiResult(params, clazz, gson)
    }

    /** The one-tap login: a form post of the signed fields, read with the caller's Gson. */
    fun <T> requestQuickLogin(params: LinkedHashMap<String, String>, clazz: Class<T>, gson: Gson): IntApiResult<T> {
        return postApiResult(params, clazz, gson)
    }

    /**
     * Example: {a=1, b=2} gives "?a=1&b=2", as the first "&" becomes "?". An empty map gives "?".
     * Values are URL-encoded, so spaces, "&", "=", "#" and other text reach the server as given.
     */
    fun buildQueryString(params: Map<String, Any?>): String {
        val builder = StringBuilder()
        params.forEach { (key, value) ->
            builder.append("&").append(key).append("=").append(java.net.URLEncoder.encode(value.toString(), "UTF-8"))
        }
        return builder.replace(0, 1, "?").toString()
    }

}
