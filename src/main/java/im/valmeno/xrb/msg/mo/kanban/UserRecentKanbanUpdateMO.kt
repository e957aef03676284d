/*
 * Serializable message body carrying a kanban id and a time string, with isAdd defaulting to true
 * when omitted.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

/**
 * 我的看板变更
 */
@Serializable
data class UserRecentKanbanUpdateMO(
    val kanbanId: String,
    val time: String,
    val isAdd: Boolean = true
) : AbstractBody() {
    companion object {
        const val CMD = 2018
        const val VER = 1
    }
}
