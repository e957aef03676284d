/*
 * Holds one card comment for display, optionally with parsed rich-text links and the parent
 * comment it replies to.
 */
package cn.valmeno.xrb.board.ui.domain

import cn.valmeno.xrb.board.sdk.model.RichTextLinkDTO
import im.valmeno.xrb.http.kanban.model.CommentContent

data class CardCommentVO (
        val id: String,
        val gmtCreate: Long,
        val accountId: String,
        val user: CommentUserVO,
        val content: CommentContent,
        val parserLinkResult: List<RichTextLinkDTO>? = null,
        val sort: Long,
        val parentId: String? = null,
        val parentComment: ParentCommentVO? = null

) {

    /**
     * Equality uses the id alone, so two instances with the same id but different content or sort
     * compare equal; hashCode below uses the same key.
     */
    override fun equals(other: Any?): Boolean {
        return if (other != null && other is CardCommentVO) {
            this.id == other.id
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return this.id.hashCode()
    }
}
