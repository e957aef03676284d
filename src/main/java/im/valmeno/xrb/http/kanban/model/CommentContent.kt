/*
 * Serializable pair of a required body and an optional atInfo, which defaults to null when absent.
 */
package im.valmeno.xrb.http.kanban.model

import kotlinx.serialization.Serializable

@Serializable
data class CommentContent(
    val body: String,
    val atInfo: CommentAtInfo? = null,
)
