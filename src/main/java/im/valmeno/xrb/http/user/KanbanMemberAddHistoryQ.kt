/*
 * Has no fields; the companion supplies the endpoint path and GET verb.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
class KanbanMemberAddHistoryQ {
    companion object {
        const val URL = "kanban/member/add/history"
        const val METHOD = "GET"
    }
}
