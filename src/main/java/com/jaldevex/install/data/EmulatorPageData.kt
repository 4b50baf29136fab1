/*
 * Groups a Gson-parsed page of emulator games with a map of category entries read from the
 * "clsidarr" key, which LinkedHashMap keeps in insertion order.
 */
package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName

data class EmulatorPageData(
    @SerializedName("clsidarr") val types: LinkedHashMap<String, String>,
    val list: Array<GameCategoryItemData>
) {
    /**
     * Overridden so that list is compared and hashed by its elements instead of by array identity.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EmulatorPageData

        if (types != other.types) return false
        if (!list.contentEquals(other.list)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = types.hashCode()
        result = 31 * result + list.contentHashCode()
        return result
    }
}
