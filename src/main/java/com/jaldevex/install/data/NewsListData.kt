/*
 * Wraps a news list response: a status code, optional banner and list arrays, and a shared EMPTY
 * instance with status 0 and no arrays.
 */
package com.jaldevex.install.data

data class NewsListData(
    val status: Int,
    val flash: Array<NewsBannerItemData>?,
    val list: Array<NewsListItemData>?
){
    // Arrays are compared and hashed by content
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as NewsListData

        if (status != other.status) return false
        // A null array equals only another null array, and a non-null one needs the same elements
        // in the same order.
        if (flash != null) {
            if (other.flash == null) return false
            if (!flash.contentEquals(other.flash)) return false
        } else if (other.flash != null) return false
        if (list != null) {
            if (other.list == null) return false
            if (!list.contentEquals(other.list)) return false
        } else if (other.list != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = status
        // A null array adds 0, so status 1 with both arrays null hashes to 31 * (31 * 1) = 961.
        result = 31 * result + (flash?.contentHashCode() ?: 0)
        result = 31 * result + (list?.contentHashCode() ?: 0)
        return result
    }

    companion object {
        val EMPTY = NewsListData(0,null,null)
    }

}
