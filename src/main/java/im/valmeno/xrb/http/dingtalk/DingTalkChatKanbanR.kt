/*
 * Wraps a chat's kanban info, and result is null when the field is absent.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
data class DingTalkChatKanbanR(val result: DingTalkChatKanbanInfo? = null)
