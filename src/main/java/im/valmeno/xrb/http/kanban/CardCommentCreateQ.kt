/*
 * Serializable request body for posting a comment on a card within a kanban, optionally quoting an
 * earlier comment.
 */
package im.valmeno.xrb.http.kanban

import im.valmeno.xrb.http.kanban.model.CommentContent
import kotlinx.serialization.Serializable

@Serializable
data class CardCommentCreateQ(
    val kanbanId: String, // 看板id
    val cardId: String, // 卡片id
    val content: CommentContent, // 评论的内容
    val parentId: String? = null, // 引用的评论id
) {
    /**
     * parentId defaults to null for a plain comment, and kotlinx leaves it out of the output
     * unless the Json instance encodes defaults.
     */
    companion object {
        const val METHOD = "POST"
        const val URL = "card/comment"
    }
}
