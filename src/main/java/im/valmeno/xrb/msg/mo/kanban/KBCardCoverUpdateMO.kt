/*
 * Serializable message body that carries a new Cover for the card keyed by kanbanId and id, with
 * its own CMD and VER values.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.http.kanban.model.Cover
import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class KBCardCoverUpdateMO(
    val kanbanId: String,
    val id: String,
    val cover: Cover,
) : AbstractBody() {

    companion object {
        const val CMD = 2218
        const val VER = 1
    }
}
