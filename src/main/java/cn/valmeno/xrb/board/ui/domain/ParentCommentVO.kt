package cn.valmeno.xrb.board.ui.domain

import cn.valmeno.xrb.board.sdk.model.RichTextLinkDTO
import im.valmeno.xrb.http.kanban.model.CommentContent

/**
 *
 * @param content 当前正在操作的评论消息 内容
 *
 */
data class ParentCommentVO(
    val user: CommentUserVO,
    val content: CommentContent? = null,
    val parserLinkResult: List<RichTextLinkDTO>? = null
)
