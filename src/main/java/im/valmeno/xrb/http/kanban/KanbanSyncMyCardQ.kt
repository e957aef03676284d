/*
 * Serializable GET query for kanban/sync/my/card; its only parameter is the gmtModify Long.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class KanbanSyncMyCardQ(
    val gmtModify: Long
) {
    companion object {
        const val METHOD = "GET"
        const val URL = "kanban/sync/my/card"
    }
}
