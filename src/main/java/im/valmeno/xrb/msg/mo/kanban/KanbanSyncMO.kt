/*
 * Serializable AbstractBody subclass whose only payload is an id, with CMD and VER constants.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class KanbanSyncMO(val id: String) : AbstractBody() {

    companion object {
        const val CMD = 2013
        const val VER = 1
    }

}
