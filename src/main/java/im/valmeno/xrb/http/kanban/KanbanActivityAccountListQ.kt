/*
 * Serializable GET query for one account's activity on a kanban; lastId may be omitted, and the
 * default page size is 20.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class KanbanActivityAccountListQ(
    val kanbanId: String,
    val accountId: String,
    val direction: Int,
    val lastId: String? = null,
) {
    companion object{
        const val URL = "kanban/activity/account/list"
        const val METHOD = "GET"
        const val DEFAULT_PAGE_SIZE = 20

    }
}
