/*
 * Serializable message body carrying an aisle's kanban id, id, name and position.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class KBAisleCreateMO(
        val kanbanId: String,
        val id: String,
        val name: String,
        val position: Long,
) : AbstractBody() {
    /**
     * CMD and VER sit in the companion, so serialization leaves them out.
     */
    companion object {
        const val CMD = 2100
        const val VER = 1
    }
}
