/*
 * Serializable POST request body naming an operating openId, an invitee openId, a kanban and a
 * role string, plus its path constant.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class FeiShuKanbanInviteQ(
    val operationOpenId: String,
    val inviteeOpenId: String,
    val kanbanId: String,
    val role: String,
) {
    companion object {
        const val URL = "feiShu/kanban/invite"
        const val METHOD = "POST"
    }
}
