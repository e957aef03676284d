/*
 * Response wrapper whose resultList holds KanbanMemberAddHistoryInfo entries, decoded via
 * kotlinx.serialization.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class KanbanMemberAddHistoryR(
    val resultList: List<KanbanMemberAddHistoryInfo>,
)
