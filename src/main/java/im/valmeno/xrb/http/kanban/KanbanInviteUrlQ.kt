/*
 * Serializable query asking for a kanban invite link for a role, which is member when omitted.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

/** GET /kanban/invite/url */
@Serializable
data class KanbanInviteUrlQ(
    val kanbanId: String,
    val role: String = "member",
) {
    companion object {
        const val METHOD = "GET"
        const val URL = "kanban/invite/url"
    }
}
