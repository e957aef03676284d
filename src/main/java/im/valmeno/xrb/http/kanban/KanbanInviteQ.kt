/*
 * Serializable request carrying an invite id; the companion supplies the relative path and HTTP
 * method used to send it.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class KanbanInviteQ(
    val inviteId: String
) {
    companion object {
        const val URL: String = "kanban/invite"
        const val METHOD: String = "GET"
    }
}
