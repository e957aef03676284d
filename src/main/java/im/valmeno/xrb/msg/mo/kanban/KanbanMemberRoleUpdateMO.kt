/*
 * Serializable push message body that reports a kanban member's changed role, identified by kanban
 * id and accountId.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody

import kotlinx.serialization.Serializable

@Serializable
data class KanbanMemberRoleUpdateMO(
    val id: String,
    val accountId: String,
    val role: String,
) : AbstractBody() {
    companion object {
        /**
         * PUSH 看板成员权限修改
         * */
        const val CMD = 2015
        /**
         * Format version of this body, kept beside CMD.
         */
        const val VER = 1
    }
}
