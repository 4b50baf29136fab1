/*
 * Gson model of a ranking page: navigation string pairs plus the ranked items read from downtop.
 */
package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class RankPageData(
    val nav : Map<String, String>,
    @SerializedName("downtop") val list: ArrayList<RankItemData>
)
