package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

/**
 * Property names serve as the serialized keys, so renaming one changes the wire format.
 */
@Serializable
data class KBTodoCreateMO(
    val kanbanId: String, val cardId: String, val id: String, val name: String, val position: Long
) : AbstractBody() {
    companion object {
        const val CMD = 2300
        const val VER = 1
    }
}
