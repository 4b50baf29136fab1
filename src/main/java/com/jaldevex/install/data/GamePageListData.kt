/*
 * Holds a page's flash items and rank items; either may be null.
 */
package com.jaldevex.install.data

data class GamePageListData(
    val flash:List<HomeItemData>?,
    val list:List<RankItemData>?
)
