/*
 * Serializable push message body for a kanban rename, carrying the new name together with the
 * previous originName under command 2001.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody

import kotlinx.serialization.Serializable

@Serializable
data class KanbanNameUpdateMO(
    val id: String,
    val name: String,
    val originName: String,
):AbstractBody() {
    companion object {
        /**
         * PUSH 看板名称变更通知
         * */
        const val CMD = 2001
        const val VER = 1
    }
}
