/*
 * A kanban bound to a chat: the bind request's schedule fields plus the kanban's name.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
data class DingTalkChatKanbanInfo(
    val kanbanId: String,
    val kanbanName: String,
    val meetingTime: String,
    val repeatMethod: RepeatMethod,
    val remindMinutes: String,
)
