/*
 * Serializable parent comment record with a required account id; content is optional and defaults
 * to null.
 */
package im.valmeno.xrb.http.kanban.model

import kotlinx.serialization.Serializable

@Serializable
data class ParentComment(
    val accountId: String,
    val content: CommentContent? = null
)
