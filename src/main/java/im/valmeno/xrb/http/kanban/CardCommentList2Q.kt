/*
 * Serializable query for a GET of a card's comments from card/v2/comment/list, paged by a string
 * lastSort.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class CardCommentList2Q(
    val cardId: String,
    val lastSort: String = "0"
) {
    companion object {
        const val METHOD = "GET"
        const val URL = "card/v2/comment/list"
        const val DEFAULT_PAGE_SIZE = 50
    }
}
