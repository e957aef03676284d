/*
 * Holds one card comment for kotlinx serialization; parentId and parentComment default to null,
 * and parentComment is mutable after construction.
 */
package im.valmeno.xrb.http.kanban.model

import kotlinx.serialization.Serializable

@Serializable
data class CardComment(
    val id: String,
    val gmtCreate: Long,
    val accountId: String,
    val content: CommentContent,
    val sort: Long,
    val sortStr: String,
    val parentId: String? = null,
    var parentComment: ParentComment? = null
)
