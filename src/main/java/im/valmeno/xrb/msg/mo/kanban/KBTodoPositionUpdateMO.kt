package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

/**
 * Only the four constructor properties are encoded; companion constants stay out.
 */
@Serializable
data class KBTodoPositionUpdateMO(val kanbanId: String, val cardId: String, val id: String, val position: Long) : AbstractBody() {
    companion object {
        const val CMD = 2302
        const val VER = 1
    }
}
