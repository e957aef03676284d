/*
 * Serializable query that fetches the kanban bound to a chat, by GET on the binding path.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class FeiShuChatKanbanQ(
    val chatId: String, // 群 id
) {
    companion object {
        const val METHOD = "GET"
        const val URL = "feishu/chat/kanban"
    }
}
