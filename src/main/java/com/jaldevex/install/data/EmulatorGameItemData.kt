/*
 * Describes an emulator game whose size is kept in bytes, and converts it into the app's other
 * item and download types. Both formatted conversions pass size through ApiUrls.formatSize, while
 * toGameItemData passes the raw byte count. Parcelable is written by hand, so writeToParcel and
 * CREATOR must keep the same field order. The nested Type enum maps a type name, or an alternate
 * label, to an emulator platform.
 */
package com.jaldevex.install.data

import android.os.Parcel
import android.os.Parcelable
import app.analytics.ApiUrls

data class EmulatorGameItemData(
    val id: String,
    var icon: String,
    var name: String,
    var type: String?,
    var size: Long = 0,// 字节
    var downloadUrl: String?,
    val content: String? = null,
    var filePath: String? = null
) : Parcelable {
    /**
     * Progress and status are not written to the Parcel, so a copy rebuilt from one starts at 0.
     */
    var progress = 0f
    var status = 0

    fun toGameCategoryItemData(): GameCategoryItemData {
        return GameCategoryItemData(
            id,
            name,
            type,
            downloadUrl,
            true,
            icon,
            ApiUrls.formatSize(size.toFloat()),
            content
        )
    }

    fun toGameItemData(): GameItemData {
        return GameItemData(id, icon, name, type, size, null, downloadUrl, null)
    }

    companion object {
        /**
         * Builds a placeholder with only the id: empty icon and name, null type, URL and content,
         * and size 0.
         */
        fun createEmptyData(id: String): EmulatorGameItemData {
            return EmulatorGameItemData(id, "", "", null, downloadUrl = null)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<EmulatorGameItemData> {
            // Reads in exactly the order writeToParcel writes; the first three strings are
            // asserted non-null, so a Parcel without them throws.
            override fun createFromParcel(parcel: Parcel): EmulatorGameItemData {
                return EmulatorGameItemData(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<EmulatorGameItemData?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(icon)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeLong(size)
        parcel.writeString(downloadUrl)
        parcel.writeString(content)
        parcel.writeString(filePath)
    }

    override fun describeContents(): Int {
        return 0
    }

    enum class Type(vararg val alternate: String) {
        NES("FC"),
        GBC,
        GG,
        PSP,
        GBA,
        NDS,
        ARCADE("街机");

        companion object {
            @JvmStatic
            fun forName(name: String?): Type? {
                if (name == null) {
                    return null
                }
                for (type in values()) {
                    if (type.name == name || type.alternate.contains(name)) {
                        return type
                    }
                }
                return null
            }
        }
    }

    fun toDownloadData(): DownloadData {
        return DownloadData().apply {
            name = this@EmulatorGameItemData.name
            img = icon
            downurl = this@EmulatorGameItemData.downloadUrl
            downtype = 1
            filesize = ApiUrls.formatSize(size.toFloat())
            filetype = this@EmulatorGameItemData.downloadUrl?.let {
                it.substring(it.lastIndexOf('.') + 1).let {
                    "类型：$it"
                }
            }
            gameid = this@EmulatorGameItemData.id
            this.type = this@EmulatorGameItemData.type
            sources = DownloadData.Sources.EMULATOR
            tags = content
        }
    }
}
