/*
 * Serializable GET query for kanban/sync/v2, with the same gmtModify-only shape as KanbanSyncQ.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class KanbanSyncV2Q(
    val gmtModify: Long
) {
    companion object {
        const val METHOD = "GET"
        const val URL = "kanban/sync/v2"
    }
}
