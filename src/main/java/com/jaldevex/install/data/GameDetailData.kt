/*
 * Holds a game's detail response, which Gson maps from JSON using the SerializedName keys.
 * GameInfo carries the main fields. setValueToItemData copies them, along with the related tag
 * names, onto an existing GameItemData or EmulatorGameItemData, so an item created earlier is
 * filled in place.
 */
package com.jaldevex.install.data

import app.analytics.ApiUrls
import com.google.gson.annotations.SerializedName

data class GameDetailData(
        @SerializedName("gameinfo")
        val gameInfo: GameInfo?,

        @SerializedName("jingpinshouyoutuijian")
        val recommend: List<HomeItemData>?,

        @SerializedName("otherversion")
        val otherVersion: List<OtherVersion>?,

        @SerializedName("tagstab")
        val tagRelated: List<TagRelated>?
) {
    /**
     * The download path is read from the JSON key free, not from a key named path.
     */
    data class GameInfo(
            val id: String?,
            val title: String?,
            val cover: String?,
            val type: String?,
            val size: String?,
            val content: String?,
            val score: String?,
            val votors: String?,
            val cutpics: List<String>?,
            @SerializedName("free")
            val path: String?,
            @SerializedName("shorturl")
            val shortUrl: String?
    )

    data class OtherVersion(
            val id: String?,
            val title: String?,
            val version: String?,
            @SerializedName("banben")
            val versionType: String?
    ) {
        /**
         * Builds a placeholder item that holds only the id, with empty icon and name and zero
         * size. Returns null when the id is missing.
         */
        fun toGameItemData(): GameItemData? {
            return if (id != null) {
                GameItemData(id, "", "", null, 0L, null, null, null)
            } else {
                null
            }
        }
    }

    data class TagRelated(
            val id: String?,
            val path: String?,
            @SerializedName("tag_name")
            val name: String?,
            val description: String?,
            val games: List<HomeItemData>?)

    /**
     * Only a non-null cover, title or path overwrites the item. Type is always replaced, even by
     * null, and size falls back to 0 when absent. None of these fields change when gameInfo is
     * null.
     */
    fun setValueToItemData(itemData: GameItemData) {
        gameInfo?.run {
            cover?.let { itemData.icon = it }
            title?.let { itemData.name = it }
            path?.let { itemData.path = it }
            itemData.type = type
            itemData.size = size?.let { ApiUrls.parseSize(it).toLong() } ?: 0L
        }
        var tags: String = ""
        /**
         * A tag whose name is null adds the text null, because Kotlin's String plus accepts a null
         * argument.
         */
        tagRelated?.forEach {
            tags += it.name
            tags += ","
        }
        if (tags.isNotEmpty()) {
            // Drops the trailing comma, so tags RPG and Puzzle give RPG,Puzzle. When there are no
            // tags, the item keeps the tags it already had.
            tags = tags.substring(0, tags.lastIndex)
            itemData.tags = tags
        }
    }

    /** The same for an emulator game: icon, name, download URL (path), type and size from the detail. */
    fun setValueToItemData(itemData: EmulatorGameItemData) {
        gameInfo?.run {
            cover?.let { itemData.icon = it }
            title?.let { itemData.name = it }
            path?.let { itemData.downloadUrl = it }
            itemData.type = type
            itemData.size = size?.let { ApiUrls.parseSize(it).toLong() } ?: 0L
        }
    }
}
