/*
 * Serializable message body carrying an aisle's kanban id, id, name and archived flag; no field
 * has a default, so all four must be given.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class KBAisleArchivedUpdateMO(
    val kanbanId: String,
    val id: String,
    val name: String,
    val archived: Boolean,
) : AbstractBody() {

    companion object {
        const val CMD: Int = 0x836
        const val VER: Int = 1
    }
}
