/*
 * Holds optional recommend data plus titled game and app groups, all mutable.
 */
package com.jaldevex.install.data

data class HomeInfo(
    var recommendData:HomeRecommendData?=null,
    var gameData:List<HomeGameData>?=null,
    var appData:List<HomeGameData>?=null
)
