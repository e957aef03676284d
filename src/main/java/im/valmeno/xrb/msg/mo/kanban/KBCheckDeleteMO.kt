package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

/**
 * All five fields lack defaults, so decoding fails when any is absent.
 */
@Serializable
data class KBCheckDeleteMO(val kanbanId: String, val cardId: String, val todoId: String, val name: String, val id: String): AbstractBody() {
    companion object {
        const val CMD = 2308
        const val VER = 1
    }
}
