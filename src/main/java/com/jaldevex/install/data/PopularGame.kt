/*
 * Holds one game's id, title and image, with the image read from the key cover.
 */
package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName

data class PopularGame(
    val id: String,
    val title: String,
    @SerializedName("cover")
    val image: String?
)
