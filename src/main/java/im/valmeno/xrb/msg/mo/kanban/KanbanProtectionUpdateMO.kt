/*
 * Serializable AbstractBody pairing a kanbanId with a boolean protection flag.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class KanbanProtectionUpdateMO(
    val kanbanId: String,
    val protection: Boolean
) : AbstractBody() {

    companion object {
        /**
         * Compile-time constants, so callers inline 2017 and 1.
         */
        const val CMD = 2017
        const val VER = 1
    }
}
