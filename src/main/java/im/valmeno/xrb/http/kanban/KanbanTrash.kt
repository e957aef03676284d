/*
 * Pairs a Kanban with a Long gmtModify value for kotlinx serialization.
 */
package im.valmeno.xrb.http.kanban

import im.valmeno.xrb.http.kanban.model.Kanban
import kotlinx.serialization.Serializable

@Serializable
data class KanbanTrash(
    val kanban: Kanban,
    val gmtModify: Long,
)
