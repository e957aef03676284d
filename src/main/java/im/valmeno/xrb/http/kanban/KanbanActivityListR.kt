/*
 * Serializable payload pairing a list of Activity results with a hasMore flag.
 */
package im.valmeno.xrb.http.kanban

import im.valmeno.xrb.http.kanban.model.Activity
import kotlinx.serialization.Serializable

@Serializable
data class KanbanActivityListR(
    val resultList: List<Activity>,
    val hasMore: Boolean,
)
