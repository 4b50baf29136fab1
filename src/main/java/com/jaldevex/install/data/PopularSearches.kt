/*
 * Gson model of two popular-game lists; each is null when its JSON field is absent.
 */
package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName

data class PopularSearches(
    @SerializedName("gametj") val appGames: List<PopularGame>?,
    @SerializedName("emutj") val emulatorGames: List<PopularGame>?
)
