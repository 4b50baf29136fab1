/*
 * Groups a titled, typed row of GameItemData entries for a recommendation list.
 */
package com.jaldevex.install.data

data class RecommendLineData(
    val title: String,
    val type: Int,
    val data: List<GameItemData>
)
