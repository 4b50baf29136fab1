/*
 * Models a game comment parsed by Gson and marks it liked from the DownloadDao like rows.
 * queryLikeList must fill the shared likeList before initIsLiked runs, or the uninitialized
 * lateinit throws.
 */
package com.jaldevex.install.data

import app.download.db.DownloadDao
import com.google.gson.annotations.SerializedName

/**
 * 游戏评论实体
 */
data class GameCommentData(
    val id: String,
    val userName: String,
    val avatar: String,
    val addTime: String,
    val comment: String,
    @SerializedName("ding") var likeCount: Int,
    var isLiked: Boolean,
    val replyList: List<GameCommentData>?
) {

    /**
     * 初始化是否已点赞数据
     */
    fun initIsLiked(gameId: String) {
        likeList.forEach {
            if (gameId == it.gameId && it.commentId == id) {
                isLiked = true
            }
        }
    }

    /**
     * 标记已点赞并插入点赞数据
     */
    fun insertIsLiked(gameId: String) {
        isLiked = true
        // Passing id 0 lets Room's autoGenerate assign the key; likeList keeps its last query
        // until queryLikeList runs again.
        DownloadDao.getInstance().insertCommentLike(CommentLikeData(0, gameId, id))
    }

    companion object {
        private lateinit var likeList: List<CommentLikeData>

        private fun isInitialized() = ::likeList.isInitialized

        fun queryLikeList() {
            likeList = DownloadDao.getInstance().queryCommentLikes()
        }
    }


}
