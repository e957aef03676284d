/*
 * Serializable message body pairing a kanban id with its archived flag, tagged CMD 2002, VER 1.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

/**
 * 看板变更
 */
@Serializable
data class KanbanArchivedUpdateMO(val id: String, val archived: Boolean) : AbstractBody() {
    companion object {
        const val CMD = 2002
        const val VER = 1
    }
}
