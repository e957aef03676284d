/*
 * Serializable message body that relates a card on a kanban board to another item by relation id,
 * type and name, with a Long position for ordering.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class CardRelationMO(
    val kanbanId: String,
    val cardId: String,
    val relationId: String,
    val relationType: String,
    val relationName: String,
    val position: Long,
) : AbstractBody() {
    companion object {
        const val CMD = 2223
        const val VER = 1
    }
}
