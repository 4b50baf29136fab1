/*
 * Gson record for a gift-pack code linked to a game by gameId, with an Int timeout flag and raw
 * time strings.
 */
package com.jaldevex.install.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GiftPackKey(
    val id: String,
    @SerializedName("gid")
    val gameId: String,
    val code: String,
    val title: String,
    val cover: String,
    @SerializedName("istimeout")
    val isTimeout: Int,
    @SerializedName("con")
    val receiveTime: String,
    @SerializedName("addtime")
    val addTime: String
)
