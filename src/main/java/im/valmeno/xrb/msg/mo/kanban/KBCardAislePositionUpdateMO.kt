/*
 * Serializable message body describing a card's move to a new aisle position, naming both aisles.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

/**
 * moveType, the only var field, defaults to "handmove".
 */
@Serializable
data class KBCardAislePositionUpdateMO(
    val kanbanId: String,
    val aisleId: String,
    val id: String,
    val position: Long,
    val name: String,
    val aisleFromName: String,
    val aisleToName: String,
    var moveType: String = "handmove",
) : AbstractBody() {
    companion object {
        const val VER = 1
        const val CMD = 2208
    }
}
