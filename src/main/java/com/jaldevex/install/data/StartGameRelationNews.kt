/*
 * Gson model of a news entry with five string fields, every one nullable.
 */
package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName

data class StartGameRelationNews(
    val cid: String?,
    val id: String?,
    val pic: String?,
    val title: String?,
    @SerializedName("typeid") val typeId: String?
)
