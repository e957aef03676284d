/*
 * Serializable GET query for kanban/sync; companion constants give the method and path.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class KanbanSyncQ(
    val gmtModify: Long
) {
    companion object {
        const val METHOD = "GET"
        const val URL = "kanban/sync"
    }
}
