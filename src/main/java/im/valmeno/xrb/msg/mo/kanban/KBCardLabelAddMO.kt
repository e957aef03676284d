/*
 * Defines a kotlinx-serializable AbstractBody subclass that carries five non-null strings:
 * kanbanId, id, name, labelId and labelName.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class KBCardLabelAddMO(
    val kanbanId: String,
    val id: String,
    val name: String,
    val labelId: String,
    val labelName: String
) : AbstractBody() {
    companion object {
        /**
         * Only this CMD value, 2212, sets this class apart from KBCardLabelDeleteMO, whose fields
         * and VER match.
         */
        const val CMD = 2212
        const val VER = 1
    }
}
