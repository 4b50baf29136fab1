package com.jaldevex.install.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 评论点赞本地缓存
 */
@Entity(tableName = "comment_like_data")
data class CommentLikeData(
    @PrimaryKey(autoGenerate = true) val id: Int,
    val gameId: String,
    val commentId: String
)
