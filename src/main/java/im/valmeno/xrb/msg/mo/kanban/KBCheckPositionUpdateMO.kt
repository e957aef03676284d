package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

/**
 * Property names become the serialized field names, so renaming one changes the message format.
 */
@Serializable
data class KBCheckPositionUpdateMO(
    val kanbanId: String,
    val cardId: String,
    val fromTodoId: String,
    val toTodoId: String,
    val id: String,
    val position: Long,
) : AbstractBody() {
    companion object {
        const val CMD = 2307

        const val VER = 1
    }
}
