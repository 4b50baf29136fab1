package com.jaldevex.install.data

import android.os.Parcel
import android.os.Parcelable
import app.analytics.ApiUrls

data class GameItemData (
    val id: String,
    var icon: String,
    var name: String,
    var type: String?,
    var size: Long = 0L,
    var tags: String?,
    var path: String?,
    var version: String?
) : Parcelable {
    /**
     * Status is not written to the parcel, so a copy read back starts at 0.
     */
    var status = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GameItemData> = Creator()

        /**
         * An entry with only an id, used as a placeholder until details are set.
         */
        fun createEmptyData(id: String): GameItemData = GameItemData(id, "", "", null, 0L, null, null, null)
    }

    class Creator : Parcelable.Creator<GameItemData> {
        override fun createFromParcel(parcel: Parcel): GameItemData {
            // Fields are read in the same order writeToParcel writes them; reordering either side
            // breaks the mapping.
            return GameItemData(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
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
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    fun toDownloadData(): downloaddata {
        val data = downloaddata()
        data.name = name
        data.img = icon
        data.downurl = path
        // Download type is always set to 1 here.
        data.downtype = 1
        data.filesize = ApiUrls.formatSize(size)
        // Keeps the text after the first dot in the path, so "a.b.apk" yields "b.apk".
        data.filetype =  path?.let { "类型：${path!!.substring(it.indexOf('.') + 1)}" }
        data.gameid = id
        data.type = type
        data.tags = tags
        data.android_version = version
        return data
    }
}
