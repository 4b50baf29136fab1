/*
 * Holds a short H5 game record; Gson reads title from either the key title or name.
 */
package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName

data class H5GameSimpleData(
    val id: String,
    val cover: String,
    val hits: String?,
    @SerializedName(value = "title", alternate = ["name"])
    val title: String,
    val brief: String?
) {
    /**
     * Copies only id, cover and title; the other five GameItemData arguments are fixed as null or
     * 0L.
     */
    fun toGameItemData() = GameItemData(
        id,
        cover,
        title,
        null,
        0L,
        null,
        null,
        null
    )
}
