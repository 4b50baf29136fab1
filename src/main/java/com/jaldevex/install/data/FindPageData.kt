/*
 * Gson envelope for a find-page response holding a category map, game entries, a message and a
 * success flag.
 */
package com.jaldevex.install.data

import androidx.annotation.Keep

@Keep
data class FindPageData(
    val clsarr: Map<Int, String>?,
    val data: List<FindGameData>?,
    val msg: String?,
    val status: Boolean
)
