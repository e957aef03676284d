package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class KBCheckStatusUpdateMO(
    val kanbanId: String,
    val cardId: String,
    val todoId: String,
    val name: String,
    val id: String,
    val status: Int,
) : AbstractBody() {

    companion object {
        /**
         * Companion constants are not serialized; this CMD differs from KBCheckPositionUpdateMO's
         * 2307.
         */
        const val CMD = 2306

        const val VER = 1
    }
}
