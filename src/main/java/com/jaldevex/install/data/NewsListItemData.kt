/*
 * Holds one news list entry as Gson-parsed strings, with modelId read from the key modelid.
 */
package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName

data class NewsListItemData(
    val id: String,
    val name: String,
    @SerializedName("modelid")
    val modelId: String,
    val mid: String,
    val nid: String,
    val sid: String,
    val pic: String,
    val title: String,
    val time: String
)
