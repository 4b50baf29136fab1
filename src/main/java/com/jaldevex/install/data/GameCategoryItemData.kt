package com.jaldevex.install.data

import android.os.Parcelable
import androidx.annotation.Keep
import com.jaldevex.install.utils.safeToInt
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * Parcelize writes only constructor properties; progress and status are rebuilt as defaults after
 * unparceling.
 */
@Keep
@Parcelize
data class GameCategoryItemData(
    val id: String,
    val title: String,
    @SerializedName("clsname")
    val type: String?,
    @SerializedName(value = "downurl", alternate = ["free"])
    val downUrl: String?,
    @SerializedName("isdown")
    val isDown: Boolean,
    val cover: String,
    val size: String?,
    val content: String?,
    val lang: String? = null
) : Parcelable {

    /**
     * Transient download progress, reset to 0 when the object crosses a Parcel.
     */
    @IgnoredOnParcel
    var progress: Float = 0f

    @IgnoredOnParcel
    var status: Int = 0

    fun toEmulatorGameItemData(): EmulatorGameItemData {
        return EmulatorGameItemData(
            this.id,
            this.cover,
            this.title,
            this.type,
            this.size.safeToInt().toLong(),
            this.downUrl,
            this.content,
            null
        )
    }

    fun toDownloadData(): DownloadData {
        return DownloadData().also {
            it.name = this.title
            it.img = this.cover
            it.downurl = this.downUrl
            it.downtype = 1
            it.filesize = this.size
            // Same suffix rule as FindGameData: "x.zip" yields "类型：zip"; a URL without a dot
            // yields the whole string.
            it.filetype = this.downUrl?.substring(this.downUrl.lastIndexOf('.') + 1)?.let { type -> "类型：$type" }
            it.gameid = this.id
            it.type = this.type
        }
    }

    fun toGameItemData(): GameItemData {
        return GameItemData(
            this.id,
            this.cover,
            this.title,
            this.type,
            this.size.safeToInt().toLong(),
            null,
            this.downUrl,
            null,
            content = this.content,
            isDown = this.isDown
        )
    }

    companion object {

        /**
         * Placeholder holding only the id; isDown is false and text fields are empty or null.
         */
        fun createEmptyData(id: String): GameCategoryItemData {
            return GameCategoryItemData(id, "", "", null, false, "", null, null)
        }
    }
}
