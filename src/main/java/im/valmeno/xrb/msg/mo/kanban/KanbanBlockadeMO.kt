/*
 * Serializable message body carrying a kanban's id and name, an admin id and a blockade flag,
 * tagged CMD 2014.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

/**
 * 看板变更
 */
@Serializable
data class KanbanBlockadeMO(
    val kanbanId: String,
    val adminId: String,
    val blockade: Boolean,
    val kanbanName: String
) : AbstractBody() {
    companion object {
        const val CMD = 2014
        const val VER = 1
    }
}
