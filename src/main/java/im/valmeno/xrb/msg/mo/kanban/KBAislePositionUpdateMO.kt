/*
 * Serializable message body carrying an aisle's new position in a kanban.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class KBAislePositionUpdateMO(
    val kanbanId: String,
    val id: String,
    val name: String,
    val position: Long
) : AbstractBody() {
    /**
     * VER and CMD are compile-time constants, readable without an instance.
     */
    companion object {
        const val VER = 1
        const val CMD = 2103
    }
}
