/*
 * Holds one guide page as parsed JSON; five properties read differently named keys via
 * SerializedName, and every property except id is nullable.
 */
package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName

data class GuidePageData(
    val id: String,
    val title: String?,
    val keyword: String?,
    val content: String?,
    @SerializedName("addtime") val addTime: String?,
    val pic: String?,
    @SerializedName("resource") val author: String?,
    @SerializedName("gameinfo") val gameInfo: NewsGameInfo?,
    @SerializedName("xwtj") val xwRelated: List<NewsRelated>?,
    @SerializedName("odayinfo") val otherInfo: Map<String, String>?
)
