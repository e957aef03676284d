/*
 * Serializable record of one blockade on a kanban: the kanban's id and name, its time and reason,
 * and the blockade's own id.
 */
package im.valmeno.xrb.http.console

import kotlinx.serialization.Serializable

@Serializable
data class KanBanBlockade(
    val kanbanId: String,
    val kanbanName: String,
    val blockadeTime: Long,
    val blockadeReason: String,
    val blockadeId: String
)
