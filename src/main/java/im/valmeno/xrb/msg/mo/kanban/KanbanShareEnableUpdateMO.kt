/*
 * Serializable AbstractBody subclass carrying an id and a shareEnable flag, with CMD and VER
 * constants.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class KanbanShareEnableUpdateMO(val id: String, val shareEnable: Boolean) : AbstractBody() {

    /**
     * Const values are compile-time constants, read through the class name without an instance.
     */
    companion object {
        const val CMD = 20011
        const val VER = 1
    }

}
