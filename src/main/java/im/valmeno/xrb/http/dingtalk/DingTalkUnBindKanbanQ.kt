/*
 * Serializable request that names a chat by its id; the companion constants pair it with DELETE on
 * dingtalk/chat/kanban.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
data class DingTalkUnBindKanbanQ(
    val chatId: String
) {
    companion object {
        const val URL = "dingtalk/chat/kanban"
        const val METHOD = "DELETE"
    }
}
