/*
 * Holds one game entry parsed by Gson from a find listing and turns it into the category, download
 * and game-item shapes used elsewhere. Serialized names map short JSON keys onto clearer property
 * names. The three body fields hold local download state and are not constructor parameters.
 */
package com.jaldevex.install.data

import androidx.annotation.Keep
import com.jaldevex.install.utils.safeToInt
import com.google.gson.annotations.SerializedName

@Keep
data class FindGameData(
    val id: String,
    @SerializedName("cover")
    val image: String,
    @SerializedName("free")
    val downloadUrl: String?,
    val intro: String?,
    @SerializedName("isdown")
    val isDown: Boolean = true,
    @SerializedName("pf")
    val score: String?,
    val size: String?,
    val title: String,
    val type: String?
) {
    /**
     * Body properties are left out of equals, hashCode, toString and copy, so two entries
     * differing only in download state compare equal.
     */
    var filePath: String? = null

    var progress: Float = 0f

    var status: Int = 0

    fun toGameCategoryItemData(): GameCategoryItemData {
        return GameCategoryItemData(
            this.id,
            this.title,
            this.type,
            this.downloadUrl,
            true,
            this.image,
            this.size,
            this.intro
        )
    }

    fun toDownloadData(): DownloadData {
        return DownloadData().also {
            it.name = this.title
            it.img = this.image
            it.downurl = this.downloadUrl
            it.downtype = 1
            it.filesize = this.size
            // The extension is everything after the last '.', so "x/game.apk" gives "apk", which
            // is then prefixed with a label. A URL with no dot yields the whole URL, because
            // lastIndexOf returns -1.
            it.filetype = this.downloadUrl?.substring(this.downloadUrl.lastIndexOf('.') + 1)?.let { type -> "类型：$type" }
            it.gameid = this.id
            it.type = this.type
        }
    }

    /**
     * The size string goes through safeToInt and is widened to Long. Content and isDown are not
     * passed here.
     */
    fun toGameItemData(): GameItemData {
        return GameItemData(
            this.id,
            this.image,
            this.title,
            this.type,
            this.size.safeToInt().toLong(),
            null,
            this.downloadUrl,
            null
        )
    }
}
