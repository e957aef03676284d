/*
 * Serializable body for moving a kanban between groups; either group id may be null or left out,
 * but kanbanId is required. CMD equals CMD_GROUP_MOVE_KANBAN.
 */
package im.valmeno.xrb.msg.mo.user

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

/**
 * 从 群组名称“A”移入 “B”
 */
@Serializable
data class GroupMoveKanbanMO(
    val fromGroupId: String? = null,
    val toGroupId: String? = null,
    val kanbanId: String
) : AbstractBody() {
    companion object {
        const val CMD = 1103
        const val VER = 1
    }
}
