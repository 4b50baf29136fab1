/*
 * Describes one ranked item parsed from JSON, where "cover" maps to icon. It can be passed between
 * Android components as a Parcelable, or turned into a GameItemData.
 */
package com.jaldevex.install.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import app.analytics.ApiUrls

data class RankItemData(
    val id: String,
    @SerializedName("cover") val icon: String,
    val size: String,
    val title: String,
    val apk: String,
    val type: String
) : Parcelable {
    /**
     * The size string goes through ApiUrls.parseSize and is widened to Long; two GameItemData
     * arguments are passed as null.
     */
    fun toGameItemData() = GameItemData(
        id,
        icon,
        title,
        type,
        ApiUrls.parseSize(size).toLong(),
        null,
        apk,
        null
    )

    /**
     * Writes the six strings in the order the constructor declares them; createFromParcel must
     * read them back in this same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(icon)
        parcel.writeString(size)
        parcel.writeString(title)
        parcel.writeString(apk)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RankItemData> = object : Parcelable.Creator<RankItemData> {
            override fun createFromParcel(parcel: Parcel): RankItemData {
                // Each read is asserted non-null, so a null string in the parcel throws instead of
                // building an object.
                return RankItemData(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<RankItemData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
