/*
 * Holds the full detail of one news article as Gson parses it, with two optional lists of related
 * entries and an optional game read from the key self.
 */
package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName

data class NewsPageData(
    val id: String,
    val title: String,
    @SerializedName("addtime")
    val time: String,
    val brief: String,
    val content: String,
    val cover: String,
    val hits: String,
    val images: List<String>,
    val keyword: String,
    val newsRelated: List<NewsRelated>?,
    @SerializedName("xwtj")
    val xwRelated: List<NewsRelated>?,
    val num: Int,
    val oid: String,
    val resource: String,
    @SerializedName("self")
    val gameInfo: NewsGameInfo?,
    @SerializedName("shareUrl")
    val shareUrl: String?,
)
