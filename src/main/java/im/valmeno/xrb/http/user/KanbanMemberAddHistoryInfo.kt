/*
 * One resultList entry of KanbanMemberAddHistoryR; five string fields, only time is read-only.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class KanbanMemberAddHistoryInfo(
    var accountId: String,
    var avatar: String,
    var name: String,
    var banliNumber: String,
    val time: String
)
