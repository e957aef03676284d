/*
 * Serializable request that binds a kanban to a chat, with meeting time, repeat setting and
 * reminder minutes.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
data class DingTalkChatBindKanbanQ(
    val chatId: String,
    val kanbanId: String,
    val meetingTime: String,
    val repeatMethod: RepeatMethod,
    val remindMinutes: String,
) {
    companion object {
        const val URL = "dingtalk/chat/kanban"
        /**
         * Shares its URL with the GET kanban query, so only PUT marks this as binding.
         */
        const val METHOD = "PUT"
        const val METHOD_EVERY_DAY = "everyDay"
        const val METHOD_WEEKLY = "weekly"
    }
}
