/*
 * Carries one listed item from JSON through Gson and between Android components as a Parcelable.
 */
package com.jaldevex.install.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * On reading, Gson takes any of the alternate keys, so img or cover still fill image; on writing
 * it uses the first name.
 */
data class HomeItemData(
    @SerializedName(value = "title", alternate = ["title1","title2"]) val title:String,
    @SerializedName(value = "image", alternate = ["img","img1","img2","cover"]) val image:String,
    @SerializedName(value = "url", alternate = ["url1","url2"]) val url:String?,
    val time:String,
    val id:String,
    val size:String?
) : Parcelable {

    /**
     * Only id, image, title and url carry over; every other GameItemData slot gets null or 0L.
     */
    fun toGameItemData():GameItemData{
        return GameItemData(id,image,title,null,0L,null,url,null)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(image)
        parcel.writeString(url)
        parcel.writeString(time)
        parcel.writeString(id)
        parcel.writeString(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HomeItemData> {
        override fun createFromParcel(parcel: Parcel): HomeItemData {
            // Reads in the order writeToParcel writes; a null title, image, time or id makes the
            // !! throw.
            return HomeItemData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<HomeItemData?> {
            return arrayOfNulls(size)
        }
    }
}
