/*
 * Extension mappers from network and user SDK models to the comment view objects.
 */
package cn.valmeno.xrb.board.ui.domain

import cn.valmeno.xrb.board.sdk.model.RichTextLinkDTO
import cn.valmeno.xrb.user.sdk.UserDTO
import im.valmeno.xrb.http.kanban.model.CardComment

/**
 * 卡评论数据转换
 */
fun CardComment.toCardCommentVO(
        user: CommentUserVO,
        list: List<RichTextLinkDTO>? = null,
        vo: ParentCommentVO? = null
): CardCommentVO {
    // Arguments are positional, so their order must follow CardCommentVO's constructor.
    return CardCommentVO(id, gmtCreate, accountId, user, content, list, sort, parentId, vo)
}

fun UserDTO.toCommentUserVO(): CommentUserVO {
    // The last argument is true when banLiId is null or empty.
    return CommentUserVO(accountId, banLiId, name, avatar, this.banLiId.isNullOrEmpty())
}
