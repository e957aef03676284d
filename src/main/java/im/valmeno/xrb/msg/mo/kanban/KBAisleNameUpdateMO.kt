/*
 * Serializable body carrying an aisle's kanban id and id, with both name and oldName.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class KBAisleNameUpdateMO(
        val kanbanId: String,
        val id: String,
        val name: String,
        val oldName: String,
) : AbstractBody() {
    /**
     * CMD and VER live in the companion, so serialization skips them.
     */
    companion object {
        const val CMD = 2101
        const val VER = 1
    }
}
