package cn.valmeno.xrb.board.service.model.db

import androidx.annotation.Keep
import im.valmeno.xrb.http.kanban.model.CommentContent
import kotlinx.serialization.Serializable

/**
 * <p>
 * 卡片评论草稿实体
 * <p>
 */
@Serializable
@Keep
data class CardCommentDraftVO(
    val id: String,
    var cardId: String,
    var parentId: String? = null,
    val content: CommentContent,
)
