/*
 * Carries one page of game comments, with hot and regular lists plus paging counts.
 */
package com.jaldevex.install.data

data class GameCommentListData(
        val total: Int,
        val pageSize: Int,
        val pageNo: Int,
        val hotList: List<GameCommentData>?,
        val list: List<GameCommentData>?
)
