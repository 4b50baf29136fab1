package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName

data class DailyFindItemData(
    val id: String,
    val title: String,
    @SerializedName("cover")
    val icon: String?,
    @SerializedName("indeximg")
    val image: String?,
    @SerializedName("isdown")
    var isDown: Boolean = true,
    @SerializedName("pf")
    val score: String?,
    val size: String?,
    val type: String?,
    val date: String?,
    @SerializedName("cutpics")
    val screenshots: List<String>?,
    @SerializedName("free")
    val downloadUrl: String?,
    val content: String?
)  {

    var progress: Float = 0f
    var status = 0

    fun toDownloadData(): DownloadData {
        return DownloadData().apply {
            name = title
            img = icon
            downurl = this@DailyFindItemData.downloadUrl
            downtype = 1
            filesize = size
            // Takes the text after the last dot as the file type, e.g. ".../game.apk" gives "apk";
            // with no dot, lastIndexOf is -1 and the whole URL is kept.
            filetype = this@DailyFindItemData.downloadUrl?.let {
                it.substring(it.lastIndexOf('.') + 1).let {
                    "类型：$it"
                }
            }
            gameid = this@DailyFindItemData.id
            this.type = this@DailyFindItemData.type
            sources = DownloadData.Sources.NORMAL
        }
    }
}
