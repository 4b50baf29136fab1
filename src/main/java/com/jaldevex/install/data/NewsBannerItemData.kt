/*
 * Holds one news banner entry; modelId reads the JSON key modelid, every other property its own
 * name.
 */
package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName

data class NewsBannerItemData(
    val id: String,
    val name: String,
    @SerializedName("modelid") val modelId: String,
    val mid: String,
    val nid: String,
    val pic: String,
    val title: String,
    val type: String,
    val url: String
)
