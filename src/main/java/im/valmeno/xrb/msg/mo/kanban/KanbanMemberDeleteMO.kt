/*
 * Serializable body that removes one account from a kanban, sent as command 2004, version 1.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

/**
 * 删除成员[id]：看板ID；[accountId]：成员ID
 */
@Serializable
data class KanbanMemberDeleteMO (
    val id: String,
    val accountId: String
) : AbstractBody(){
    companion object {
        const val CMD = CMD_KANBAN_MEMBER_DELETE
        const val VER = 1
    }
}
