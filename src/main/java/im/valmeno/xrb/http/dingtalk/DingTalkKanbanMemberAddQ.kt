/*
 * Serializable request body that adds users to a kanban; its companion holds the relative path and
 * HTTP verb for sending it.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

/**
 * 将成员添加至看板
 */
@Serializable
data class DingTalkKanbanMemberAddQ(
    val users: List<DingTalkKanbanMemberAdd>,
    val kanbanId: String,
    /**
     * 看板角色，默认 member-成员
     */
    val role: String = "member",
    val source: String = ""
)
{
    companion object
    {
        // Relative path; a caller pairs it with METHOD to send this body.
        const val URL = "dingtalk/kanban/member"

        const val METHOD = "PUT"
    }
}
