/*
 * Serializable request body inviting a phone number to a kanban by SMS, as member unless another
 * role is given.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

/** POST /kanban/invite/sms */
@Serializable
data class KanbanInviteSmsQ(
    val kanbanId: String,
    val phone: String,
    val role: String = "member",
) {
    companion object {
        const val METHOD = "POST"
        const val URL = "kanban/invite/sms"
    }
}
