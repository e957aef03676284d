/*
 * Request model for the kanban/invite/id GET call; role falls back to "member" when omitted.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class KanbanInviteIdQ(val kanbanId: String, val role: String = "member") {

    companion object {
        const val URL = "kanban/invite/id"

        const val METHOD = "GET"
    }
}
