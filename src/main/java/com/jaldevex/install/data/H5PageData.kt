/*
 * Holds an H5 listing page: a classification map, an array of games and a banner list. Equality is
 * written by hand because a data class compares an Array property by reference.
 */
package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName
import java.util.Arrays

data class H5PageData(
    @SerializedName("clsarr") val classifications: Map<String, String>?,
    val list: Array<H5GameSimpleData>,
    val flash: List<RecommendBannerData>
) {
    // Equality and hash cover only the classifications and the array contents
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as H5PageData
        if (classifications != other.classifications) return false
        // Arrays.equals compares elements pairwise using H5GameSimpleData's generated equals, so
        // two separately parsed identical lists are equal.
        if (!Arrays.equals(list, other.list)) return false
        return true
    }

    override fun hashCode(): Int {
        // Null classifications contribute 0; e.g. a null map with an empty list gives 0 * 31 + 1 =
        // 1.
        return (classifications?.hashCode() ?: 0) * 31 + Arrays.hashCode(list)
    }

    override fun toString(): String {
        // Arrays.toString prints each element instead of the array's identity; flash is printed
        // even though equality ignores it.
        return "H5PageData(classifications=$classifications, list=${Arrays.toString(list)}, flash=$flash)"
    }
}
