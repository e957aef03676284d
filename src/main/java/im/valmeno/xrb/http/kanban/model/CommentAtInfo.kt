/*
 * Serializable holder of three lists; each defaults to empty, so a field absent from the input
 * decodes as an empty list.
 */
package im.valmeno.xrb.http.kanban.model

import kotlinx.serialization.Serializable

@Serializable
data class CommentAtInfo(val at: List<CommentAt> = listOf(),
                         val atKanban: List<String> = listOf(),
                         val atCard: List<String> = listOf()
)
