/*
 * Serializable request body that changes one board member's role; the companion pairs it with its
 * HTTP verb and path.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

/**
 * PUT /kanban/member/role
 */
@Serializable
data class KanbanMemberRoleUpdateQ(
    /**
     * 看板ID
     */
    val kanbanId: String,
    /**
     * 待修改角色成员的账号ID。
     */
    var accountId: String,
    /**
     * 角色类型描述
     */
    val role: String,
) {

    companion object {
        const val METHOD = "PUT"
        const val URL = "kanban/member/role"
    }

}
