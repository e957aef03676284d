/*
 * Serializable request body that binds a group chat to a kanban, with optional notice settings.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class FeiShuChatBindKanbanQ(
    val chatId: String, // 群 id
    val kanbanId: String, // 看板 ID
    val kanbanNoticeConfig: List<String> = emptyList(),
    val cardNoticeConfig: List<String> = emptyList(),
) {
    companion object {
        /**
         * PUT shares its path with the GET lookup in FeiShuChatKanbanQ.
         */
        const val METHOD = "PUT"
        const val URL = "feishu/chat/kanban"
    }
}
