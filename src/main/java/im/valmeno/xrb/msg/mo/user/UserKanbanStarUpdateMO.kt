/*
 * Serializable message body that carries a kanban id and the new star flag for it.
 */
package im.valmeno.xrb.msg.mo.user

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

/**
 * 更新看板星标
 */
@Serializable
data class UserKanbanStarUpdateMO(
    val id: String,
    val star: Boolean
) : AbstractBody() {
    companion object {
        /**
         * Same number as CMD_USER_KANBAN_STAR_UPDATE.
         */
        const val CMD = 1001
        const val VER = 1
    }
}
