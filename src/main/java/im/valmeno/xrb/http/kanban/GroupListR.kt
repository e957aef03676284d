/*
 * Decoded group-list response; if the JSON omits noGroupKanbanIds, it defaults to null instead of
 * failing.
 */
package im.valmeno.xrb.http.kanban

import im.valmeno.xrb.http.kanban.model.GroupInfo
import kotlinx.serialization.Serializable

@Serializable
data class GroupListR(
    val resultList: List<GroupInfo>,
    val noGroupKanbanIds: List<String>? = null
)
