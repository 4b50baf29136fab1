package com.jaldevex.install.data

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

/**
 * 游戏收藏列表 Item Data
 */
@Parcelize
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
    @IgnoredOnParcel
    @ColumnInfo(name = "status")
    var status = 0

    /**
     * Only id, cover, title and free carry over; the fourth and sixth through eighth fields become
     * null, the fifth becomes 0, so type, size, tags and version are dropped.
     */
    fun toGameItemData(): GameItemData = GameItemData(id, cover, title, null, 0, null, free, null)
}
