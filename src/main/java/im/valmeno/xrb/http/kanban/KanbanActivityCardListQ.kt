/*
 * Serializable GET query for one card's activity on a kanban; lastId may be omitted, and the
 * default page size is 20.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class KanbanActivityCardListQ(
    val kanbanId: String,
    val cardId: String,
    val direction: Int,
    val lastId: String? = null,
) {
    companion object{
        const val URL = "kanban/activity/card/list"
        const val METHOD = "GET"
        const val DEFAULT_PAGE_SIZE = 20

    }
}
