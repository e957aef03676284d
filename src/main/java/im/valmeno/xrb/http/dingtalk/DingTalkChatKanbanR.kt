package im.valmeno.xrb.http.dingtalk

/**
 * result defaults to null, so callers must handle absent kanban info.
 */
data class DingTalkChatKanbanR(val result: DingTalkChatKanbanInfo? = null)
