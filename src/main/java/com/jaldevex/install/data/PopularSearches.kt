package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName as c_2

/**
 * Either list may be null when its key is absent.
 */
data class PopularSearches(
    @c_2("gametj") val appGames: List<PopularGame>?,
    @c_2("emutj") val emulatorGames: List<PopularGame>?
)
