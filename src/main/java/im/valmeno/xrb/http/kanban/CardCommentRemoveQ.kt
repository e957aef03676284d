/*
 * Identifies a comment to delete by id and cardId, sent as DELETE to card/comment.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class CardCommentRemoveQ(
    val id: String,
    val cardId: String
) {
    companion object {
        const val METHOD = "DELETE"
        const val URL = "card/comment"
    }
}
