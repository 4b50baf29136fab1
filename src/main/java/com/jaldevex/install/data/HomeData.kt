package com.jaldevex.install.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Every section is optional, so a missing section stays null rather than an empty list.
 */
data class HomeData(
    var flash: List<HomeItemData>? = null,
    var hotPro: List<HomeItemData>? = null,
    var dailyPro: List<HomeItemData>? = null,
    var hotApp: List<HomeItemData>? = null,
    var overseas: HomeRecommendData? = null,
    var bottomByType: List<TypedListData>? = null,
    var search: SearchData? = null,
    var diyFlash: List<RecommendBannerData>? = null,
    var recommendFlash: List<RecommendBannerData>? = null,
    var nav: List<NavData> = emptyList(),
    var dailyFind: List<DailyFindItemData>? = null,
    var news: List<NewsData>? = null,
    var steam: SteamData? = null,
    var steamnew: List<HomeItemData>? = null,
    var downTop: List<HomeItemData>? = null,
    var timeline: List<RecommendTimelineNode>? = null,
    var evaluation: List<EvaluationData>? = null,
    var editorRecommend: HomeRecommendData? = null,
) {

    data class TypedListData(
        var bannerName: String,
        var list: List<HomeItemData>? = null
    )

    /** The search box: title is the hint (and the query passed to search). */
    data class SearchData(val title: String?)

    /** One navigation entry: its icon, title and the (in-app) link it opens. */
    data class NavData(val image: String?, val title: String?, val url: String?)

    /** One news card. */
    data class NewsData(val id: String?, val type: String?, val image: String?, val title: String?, val subtitle: String?)

    /** The steam line: its title and the category it opens under "more". */
    data class SteamData(val title: String, val url: String)

    /** One evaluation row; time (seconds) is the paging key of the next page. */
    data class EvaluationData(
        val id: String?,
        val type: String?,
        val title: String?,
        val image: String?,
        val subtitle: String?,
        val time: String?
    )

    /** A strip of games (overseas, editor's picks). */
    data class HomeRecommendData(val title: String?, val games: List<HomeItemData>?) : Parcelable {
        constructor(parcel: Parcel) : this(parcel.readString(), parcel.createTypedArrayList(HomeItemData.CREATOR))

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeTypedList(games)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<HomeRecommendData> {
            override fun createFromParcel(parcel: Parcel): HomeRecommendData = HomeRecommendData(parcel)
            override fun newArray(size: Int): Array<HomeRecommendData?> = arrayOfNulls(size)
        }
    }
}
