/*
 * Serializable body for a dragged card, carrying its kanban, aisle, card id and new position.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

//拖动卡片
@Serializable
data class KBCardPositionUpdateMO(
    val kanbanId: String,
    val aisleId: String,
    val id: String,
    val position: Long,
) : AbstractBody() {
    /**
     * Command and version tags for this body, shared by every instance.
     */
    companion object {
        const val CMD = 2207
        const val VER = 1
    }
}
