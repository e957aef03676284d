/*
 * Serializable body carrying the kanban id, id and name of an aisle.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class KBAisleDeleteMO(
        val kanbanId: String,
        val id: String,
        val name: String,
) : AbstractBody() {
    /**
     * Companion constants are not part of the serialized fields.
     */
    companion object {
        const val CMD = 2105
        const val VER = 1
    }
}
