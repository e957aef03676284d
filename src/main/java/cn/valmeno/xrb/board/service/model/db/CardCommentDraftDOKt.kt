/*
 * Turns a stored draft row back into the view model by decoding its JSON content with the same
 * CommentContent serializer that build uses for encoding.
 */
@file:JvmName("CardCommentDraftDOKt")

package cn.valmeno.xrb.board.service.model.db

import im.valmeno.xrb.JsonHelper
import im.valmeno.xrb.http.kanban.model.CommentContent

/**
 *<p>
 *将卡片评论草稿数据库实体转换成 CardCommentDraftVO
 *<p>
 */
fun CardCommentDraftDO.toCardCommentDraftVO(): CardCommentDraftVO {
    return CardCommentDraftVO(
        id = this.id,
        cardId = this.cardId,
        parentId = this.parentId,
        content = JsonHelper.decode(CommentContent.serializer(), this.content)
    )
}
