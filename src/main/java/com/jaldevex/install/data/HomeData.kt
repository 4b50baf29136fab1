package com.jaldevex.install.data

/**
 * Every section is optional, so a missing section stays null rather than an empty list.
 */
data class HomeData(
    var flash: List<HomeItemData>? = null,
    var hotPro: List<HomeItemData>? = null,
    var dailyPro: List<HomeItemData>? = null,
    var hotApp: List<HomeItemData>? = null,
    var overseas: List<HomeItemData>? = null,
    var bottomByType: List<TypedListData>? = null,
) {

    data class TypedListData(
        var bannerName: String,
        var list: List<HomeItemData>? = null
    )
}
