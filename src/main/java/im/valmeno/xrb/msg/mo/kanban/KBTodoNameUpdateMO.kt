/*
 * Serializable AbstractBody with fields identical to KBTodoDeleteMO, told apart from it only by
 * CMD 2301, with VER 1.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class KBTodoNameUpdateMO(
    val kanbanId: String, val cardId: String, val id: String, val name: String
) : AbstractBody() {
    companion object {
        const val CMD = 2301
        const val VER = 1
    }
}
