/*
 * Serializable message body for moving a kanban between groups; only fromKanbanId is required, and
 * the other ids default to null.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class GroupKanbanMoveUpdateMO(
    /**进行移动前的分组id */
    val fromGroupId: String? = null,
    /**进行移动的看板id */
    val fromKanbanId: String,
    /**移动到的分组id */
    val toGroupId: String? = null,
    /**移动到的看板id */
    val toKanbanId: String? = null
): AbstractBody(){
    /**
     * These compile-time constants sit in the companion, so they are not serialized with each
     * instance.
     */
    companion object {
        const val CMD = 2019
        const val VER = 1
    }
}
