/*
 * Serializable message body that describes a newly created card: its aisle by id and name, its
 * position as a Long, and fixed CMD and VER values.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class KBCardCreateMO(
    val kanbanId: String,
    val id: String,
    val aisleId: String,
    val name: String,
    val aisleName: String,
    val position: Long,
) : AbstractBody() {

    companion object {
        const val CMD = 2200
        const val VER = 1
    }
}
