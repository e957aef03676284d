package im.valmeno.xrb.http.dingtalk

/**
 * Same fields as DingTalkChatBindKanbanQ without chatId, plus kanbanName.
 */
data class DingTalkChatKanbanInfo(
    val kanbanId: String,
    val kanbanName: String,
    val meetingTime: String,
    val repeatMethod: RepeatMethod,
    val remindMinutes: String,
)
