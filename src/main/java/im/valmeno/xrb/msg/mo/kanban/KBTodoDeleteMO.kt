package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

/**
 * Same keys as the create body, minus position.
 */
@Serializable
data class KBTodoDeleteMO(
    val kanbanId: String, val cardId: String, val id: String, val name: String
) : AbstractBody() {
    companion object {
        const val CMD = 2303
        const val VER = 1
    }
}
