/*
 * Serializable reply to the chat kanban lookup, carrying the bound kanban, the operating account
 * and both notice lists.
 */
package im.valmeno.xrb.http.feishu

import im.valmeno.xrb.http.kanban.model.Kanban
import im.valmeno.xrb.http.user.model.User
import kotlinx.serialization.Serializable

@Serializable
data class FeiShuChatKanbanR(
    val operationAccount: User? = null, // 操作账号
    val kanban: Kanban? = null, // 看板信息
    val kanbanNoticeConfig: List<String> = emptyList(), // 看板消息推送配置
    val cardNoticeConfig: List<String> = emptyList(), // 卡片消息推送配置
)
