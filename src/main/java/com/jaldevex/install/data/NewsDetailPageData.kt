/*
 * Holds a news article's details for Gson parsing; the JSON key addtime fills time, and other
 * fields take keys matching their names.
 */
package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName

data class NewsDetailPageData(
    val id: String,
    val title: String,
    @SerializedName("addtime") val time: String,
    val brief:String,
    val content: String,
    val cover: String,
    val hits: String,
    val images: List<String>,
    val keyword: String,
    val num: Int,
    val oid: String,
    val resource: String,
    @SerializedName("shareUrl") val shareUrl:String,
)
