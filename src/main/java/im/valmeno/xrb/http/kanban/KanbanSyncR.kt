/*
 * Serializable sync reply holding a Kanban list and a hasMore flag.
 */
package im.valmeno.xrb.http.kanban

import im.valmeno.xrb.http.kanban.model.Kanban
import kotlinx.serialization.Serializable

@Serializable
data class KanbanSyncR(
    val hasMore: Boolean,
    val resultList: List<Kanban>
)
