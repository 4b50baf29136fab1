/*
 * Gson model of one timeline entry: game id and ktime timestamp are required, display fields
 * nullable.
 */
package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName

data class RecommendTimelineNode(
    @SerializedName("gid") val gameId: String,
    @SerializedName("ktime") val time: Long,
    val title: String?,
    @SerializedName("cover") val image : String?,
    val type: String?
)
