/*
 * Gson wrapper for a guide response, holding page content plus optional menu labels.
 */
package com.jaldevex.install.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GuideData(
    val data: GuidePageData?,
    @SerializedName("fenzhang")
    val menu: List<String>?
)
