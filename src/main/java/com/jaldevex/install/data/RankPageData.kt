package com.jaldevex.install.data

import f.c.b.y.c_2

import java.util.ArrayList

/**
 * Items come from the "downtop" key; nav is required.
 */
data class RankPageData(
    val nav : Map<String, String>,
    @c_2("downtop") val list: ArrayList<RankItemData>
)
