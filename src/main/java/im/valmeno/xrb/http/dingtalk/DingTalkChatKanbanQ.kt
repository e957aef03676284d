/*
 * GET query for a chat's bound kanban, sent to the bind request's URL.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
data class DingTalkChatKanbanQ(val chatId: String) {

    companion object {
        const val URL = "dingtalk/chat/kanban"
        const val METHOD = "GET"
    }
}
