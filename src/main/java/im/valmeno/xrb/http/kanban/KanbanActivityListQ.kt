/*
 * Serializable GET query for a kanban's activity with no account or card filter; lastId may be
 * omitted.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class KanbanActivityListQ(
    val kanbanId: String,
    val direction: Int,
    val lastId: String? = null,
) {
    companion object{
        const val URL = "kanban/activity/list"
        const val METHOD = "GET"
        const val DEFAULT_PAGE_SIZE = 20

    }
}
