/*
 * Holds one related article link, with its type read from the key cid.
 */
package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName

data class NewsRelated(
    val id: String,
    val title: String?,
    val pic: String?,
    @SerializedName("addtime")
    val time: String?,
    @SerializedName("cid")
    val type: String
)
