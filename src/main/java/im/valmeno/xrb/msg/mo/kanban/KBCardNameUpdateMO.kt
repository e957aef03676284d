/*
 * Serializable AbstractBody with three required, non-null strings: kanbanId, id and name, and no
 * accountId.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class KBCardNameUpdateMO(
    val kanbanId: String,
    val id: String,
    val name: String
) : AbstractBody() {
    companion object {
        /**
         * The lowest CMD of the three types here.
         */
        const val CMD = 2201
        const val VER = 1
    }
}
