package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName as c_2

import java.util.ArrayList

/**
 * Items come from the "downtop" key; nav is required.
 */
data class RankPageData(
    val nav : Map<String, String>,
    @c_2("downtop") val list: ArrayList<RankItemData>
)
