package com.jaldevex.install.data

import android.os.Parcel
import android.os.Parcelable
import app.analytics.ApiUrls

/**
 * JvmOverloads gives Java callers extra constructors that leave out trailing parameters with
 * default values.
 */
data class GameItemData @JvmOverloads constructor(
    val id: String,
    var icon: String,
    var name: String,
    var type: String?,
    var size: Long = 0L,
    var tags: String?,
    var path: String?,
    var version: String?,
    var content: String? = null,
    var score: String? = null,
    /** False when the item is not downloaded in the app and its URL opens in a browser. */
    var isDown: Boolean = true
) : Parcelable {
    /**
     * Resets to 0 on every unparceled or copied item, since it is not a constructor parameter.
     */
    var status = 0

    /** The download URL (the path), under the name the home screens read. */
    val downloadUrl: String?
        get() = path

    /** Download progress 0..1 shown on the item's button. */
    var progress: Float = 0f

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GameItemData> = Creator()

        fun createEmptyData(id: String): GameItemData = GameItemData(id, "", "", null, 0L, null, null, null)
    }

    class Creator : Parcelable.Creator<GameItemData> {
        /**
         * Reads values in exactly the order writeToParcel writes them. Changing one side alone
         * shifts every later field.
         */
        override fun createFromParcel(parcel: Parcel): GameItemData {
            return GameItemData(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<GameItemData?> {
            return arrayOfNulls(size)
        }

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(id)
            writeString(icon)
            writeString(name)
            writeString(type)
            writeLong(size)
            writeString(tags)
            writeString(path)
            writeString(version)
            writeString(content)
            writeString(score)
            writeInt(if (isDown) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * downtype is always 1, and filesize becomes text formatted by ApiUrls.formatSize from the
     * numeric size.
     */
    fun toDownloadData(): DownloadData {
        val data = DownloadData()
        data.name = name
        data.img = icon
        data.downurl = path
        data.downtype = 1
        data.filesize = ApiUrls.formatSize(size.toFloat())
        // Takes the text after the last dot, so a path ending in game.apk gives the label followed
        // by apk. A path with no dot yields the whole path, and a null path leaves filetype null.
        data.filetype =  path?.let { "类型：${path!!.substring(it.lastIndexOf('.') + 1)}" }
        data.gameid = id
        data.type = type
        data.tags = tags
        data.android_version = version
        return data
    }
}
