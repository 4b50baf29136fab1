/*
 * Pairs banner items with line items; both lists are non-null.
 */
package com.jaldevex.install.data

data class HomeRecommendData(val bannerData: List<HomeItemData>,val lineData: List<RecommendLineData>)
