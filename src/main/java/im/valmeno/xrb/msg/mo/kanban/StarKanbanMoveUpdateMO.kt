/*
 * Serializable message body naming a source kanban and an optional target kanban, which defaults
 * to null.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class StarKanbanMoveUpdateMO(
    val fromKanbanId: String,
    val toKanbanId: String? = null
) : AbstractBody() {
    /**
     * Fixed command code and version that go with this body.
     */
    companion object {
        const val CMD = 2020
        const val VER = 1
    }
}
