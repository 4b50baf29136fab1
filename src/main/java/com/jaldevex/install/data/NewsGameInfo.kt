/*
 * Holds one game entry that Gson parses from JSON where the id, image and download link may each
 * arrive under either of two keys, and turns it into a DownloadData record.
 */
package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName

data class NewsGameInfo(
    @SerializedName(value = "androidid", alternate = ["id"])
    val gameId: String,
    @SerializedName(value = "img", alternate = ["pic"])
    val img: String,
    val title: String,
    val size: String?,
    @SerializedName("pf")
    val score: String?,
    @SerializedName("isbanhao")
    val isbanhao: String?,
    @SerializedName(value = "free", alternate = ["downurl"])
    var downloadUrl: String?,
    @SerializedName("libao")
    val giftPack: String?
){
    /**
     * Builds a new DownloadData from the matching fields with downtype fixed at 0; score and
     * giftPack are not carried over.
     */
    fun toDownloadData(): DownloadData{
        val downloadData = DownloadData()
        downloadData.name = title
        downloadData.img = img
        downloadData.downurl = downloadUrl
        downloadData.downtype = 0
        downloadData.filesize = size
        downloadData.filetype = ""
        downloadData.gameid = gameId
        downloadData.isbanhao = isbanhao
        return downloadData
    }
}
