/*
 * Game entry from category listings that can also be passed between Android components as a
 * Parcelable. It converts into emulator, download and game-item shapes. The "free" JSON key is
 * accepted as an alternate for downurl.
 */
package com.jaldevex.install.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.jaldevex.install.utils.safeToInt
import com.google.gson.annotations.SerializedName

/**
 * Only constructor properties are parcelled; progress and status are rebuilt as defaults after
 * unparceling.
 */
@Keep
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

    var progress: Float = 0f

    var status: Int = 0

    /**
     * Maps fields by position, putting downUrl and content in the sixth and seventh slots.
     */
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
            // This uses the same extension-label rule as FindGameData, and the whole URL is kept
            // when there is no dot.
            it.filetype = this.downUrl?.substring(this.downUrl.lastIndexOf('.') + 1)?.let { type -> "类型：$type" }
            it.gameid = this.id
            it.type = this.type
        }
    }

    /**
     * Unlike the FindGameData mapping, this one passes content and isDown by name.
     */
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

    /**
     * Writes must stay in the same order, field for field, as the reads in createFromParcel, or
     * values land in the wrong properties. The Boolean is written as an int, 1 or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(type)
        parcel.writeString(downUrl)
        parcel.writeInt(if (isDown) 1 else 0)
        parcel.writeString(cover)
        parcel.writeString(size)
        parcel.writeString(content)
        parcel.writeString(lang)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GameCategoryItemData> = object : Parcelable.Creator<GameCategoryItemData> {
            // Arguments are evaluated left to right, so each read matches its constructor slot. A
            // null read for id, title or cover becomes "", and any nonzero int becomes true.
            override fun createFromParcel(parcel: Parcel): GameCategoryItemData = GameCategoryItemData(
                parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString(), parcel.readString(),
                parcel.readInt() != 0, parcel.readString() ?: "", parcel.readString(), parcel.readString(), parcel.readString()
            )

            override fun newArray(size: Int): Array<GameCategoryItemData?> = arrayOfNulls(size)
        }

        /**
         * This builds a placeholder that carries only the id. Type is "" rather than null, isDown
         * is false, and lang keeps its null default.
         */
        fun createEmptyData(id: String): GameCategoryItemData {
            return GameCategoryItemData(id, "", "", null, false, "", null, null)
        }
    }
}
