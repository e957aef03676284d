/*
 * Like the v2 query, but targets card/comment/list with a Long lastSort and a default page size of
 * 20.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class CardCommentListQ(
    val cardId: String,
    val lastSort: Long = 0
) {
    companion object {
        const val METHOD = "GET"
        const val URL = "card/comment/list"
        const val DEFAULT_PAGE_SIZE = 20
    }
}
