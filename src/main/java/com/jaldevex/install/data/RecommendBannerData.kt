/*
 * Banner record parsed by Gson. Its title and url also accept the alternate keys title1/title2 and
 * url1/url2. It is Parcelable through its eight strings written in declaration order, and can be
 * converted into download and game-item models.
 */
package com.jaldevex.install.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class RecommendBannerData(
    @SerializedName(value = "title", alternate = ["title1", "title2"]) val title: String,
    @SerializedName("img2") val image: String,
    @SerializedName("img1") val icon: String?,
    @SerializedName(value = "url", alternate = ["url1", "url2"]) val url: String?,
    val time: String?,
    val id: String,
    @SerializedName("txt1") val title2: String?,
    @SerializedName("txt2") val score: String?
) : Parcelable {
    /**
     * Reads the eight strings in exactly the order writeToParcel writes them. A null title, image
     * or id becomes an empty string, so those non-null properties always hold a value after
     * unparceling.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(image)
        parcel.writeString(icon)
        parcel.writeString(url)
        parcel.writeString(time)
        parcel.writeString(id)
        parcel.writeString(title2)
        parcel.writeString(score)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Builds a download entry with downtype 1 and filesize fixed at "0B", because the banner has
     * no size field to copy.
     */
    fun toDownloadData(): DownloadData {
        return DownloadData().also {
            it.name = title
            it.img = image
            it.downurl = url
            it.downtype = 1
            it.filesize = "0B"
            it.gameid = id
        }
    }

    /**
     * Passes id, image, title and url positionally; the remaining GameItemData slots get null or
     * 0L.
     */
    fun toGameItemData(): GameItemData {
        return GameItemData(id, image, title, null, 0L, null, url, null)
    }

    companion object CREATOR : Parcelable.Creator<RecommendBannerData> {
        override fun createFromParcel(parcel: Parcel): RecommendBannerData {
            return RecommendBannerData(parcel)
        }

        override fun newArray(size: Int): Array<RecommendBannerData?> {
            return arrayOfNulls(size)
        }
    }
}
