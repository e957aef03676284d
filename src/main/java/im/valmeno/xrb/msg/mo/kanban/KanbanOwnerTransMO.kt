/*
 * Serializable AbstractBody holding an id, ownerAId and oldOwnerAId; its companion constants give
 * the command number and version.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class KanbanOwnerTransMO(
    val id: String,
    val ownerAId: String,
    val oldOwnerAId: String
) : AbstractBody() {
    companion object {
        const val CMD = 2016
        const val VER = 1
    }
}
