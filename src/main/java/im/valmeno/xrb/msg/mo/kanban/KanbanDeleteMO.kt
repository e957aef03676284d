/*
 * Serializable AbstractBody message with the same id and name fields as KanbanCreateMO, but tagged
 * CMD 2009.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class KanbanDeleteMO(val id: String,
                          val name: String) : AbstractBody() {
    companion object {
        const val CMD = 2009;
        const val VER = 1;
    }
}
