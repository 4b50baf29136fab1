package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName as c_2

/**
 * Timestamp from "ktime", read as a Long.
 */
data class RecommendTimelineNode(
    @c_2("gid") val gameId: String,
    @c_2("ktime") val time: Long,
    val title: String?,
    @c_2("cover") val image : String?,
    val type: String?
)
