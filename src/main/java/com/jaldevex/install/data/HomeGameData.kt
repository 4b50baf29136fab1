/*
 * Pairs a title with its non-null list of game items.
 */
package com.jaldevex.install.data

data class HomeGameData(val title:String,val data:List<GameItemData>)
