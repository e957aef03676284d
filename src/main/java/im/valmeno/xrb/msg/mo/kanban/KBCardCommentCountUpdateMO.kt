/*
 * Serializable message body that carries a card's updated commentCount, keyed by kanbanId and id,
 * with fixed CMD and VER values.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class KBCardCommentCountUpdateMO(
    val kanbanId: String,
    val id: String,
    val commentCount: Int
) : AbstractBody() {

    companion object {
        const val CMD = 2220
        const val VER = 1
    }
}
