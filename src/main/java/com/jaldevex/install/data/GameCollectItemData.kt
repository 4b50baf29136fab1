/*
 * Stores one collected game as a Room row in game_collect_list and passes it between Android
 * components as a Parcelable. writeToParcel and CREATOR must keep the same field order. status is
 * left out of the parcel, so a copy read back from a parcel has status 0.
 */
package com.jaldevex.install.data

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 游戏收藏列表 Item Data
 */
@Entity(tableName = "game_collect_list")
data class GameCollectItemData(
    @PrimaryKey val id: String,
    @ColumnInfo var cover: String,
    @ColumnInfo var title: String,
    @ColumnInfo var type: String?,
    @ColumnInfo var size: String?,
    @ColumnInfo var tags: String?,
    @ColumnInfo var free: String?,
    @ColumnInfo var version: String?
) : Parcelable {

    // Not written to the parcel
    @ColumnInfo(name = "status")
    var status = 0

    /**
     * Carries over only id, cover, title and free; the remaining arguments are null or 0, so type,
     * size, tags, version and status are dropped.
     */
    fun toGameItemData(): GameItemData = GameItemData(id, cover, title, null, 0, null, free, null)

    // Parcelable written by hand in the order of the constructor (what @Parcelize generates; see README).
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(cover)
        parcel.writeString(title)
        parcel.writeString(type)
        parcel.writeString(size)
        parcel.writeString(tags)
        parcel.writeString(free)
        parcel.writeString(version)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GameCollectItemData> = object : Parcelable.Creator<GameCollectItemData> {
            // Reads the eight strings in write order; the first three fill non-null fields, hence
            // the !!.
            override fun createFromParcel(parcel: Parcel): GameCollectItemData = GameCollectItemData(
                parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString()
            )

            override fun newArray(size: Int): Array<GameCollectItemData?> = arrayOfNulls(size)
        }
    }
}
