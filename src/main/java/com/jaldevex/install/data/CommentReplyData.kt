package com.jaldevex.install.data

/**
 * 评论回复
 */
data class CommentReplyData(
    val replyId: String,
    val commentId: String,
    val gameId: String,
    val userInfo: SimpleUserInfo,
    val time: Long,
    val content: String,
    val replyTo: SimpleUserInfo?
)
