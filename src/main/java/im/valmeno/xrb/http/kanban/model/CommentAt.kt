/*
 * Serializable account id and index pair; decoding needs both keys because neither has a default.
 */
package im.valmeno.xrb.http.kanban.model

import kotlinx.serialization.Serializable

@Serializable
data class CommentAt(
    val accountId: String,
    val index: String,
)
