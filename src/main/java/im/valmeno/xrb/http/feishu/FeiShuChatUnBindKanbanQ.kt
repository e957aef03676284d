/*
 * Serializable request body carrying one chat id, plus the relative path and DELETE method to send
 * it with.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class FeiShuChatUnBindKanbanQ(
    val chatId: String
) {
    companion object {
        const val URL = "feishu/chat/kanban"

        const val METHOD = "DELETE"
    }
}
