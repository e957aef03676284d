/*
 * Serializable message body carrying an archived flag and name for item id within kanbanId, tagged
 * by CMD and VER.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class KBCardArchivedUpdateMO(
    val kanbanId: String,
    val id: String,
    val archived: Boolean,
    val name: String,
) : AbstractBody() {
    companion object {
        const val CMD = 2206
        const val VER = 1
    }
}
