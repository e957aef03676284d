/*
 * Defines the serializable AbstractBody counterpart of KBCardLabelAddMO, with the same five string
 * fields and its own companion constants.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class KBCardLabelDeleteMO(
    val kanbanId: String,
    val id: String,
    val name: String,
    val labelId: String,
    val labelName: String
) : AbstractBody() {
    companion object {
        /**
         * 2213 differs from KBCardLabelAddMO's 2212, while VER stays 1 in both.
         */
        const val CMD = 2213
        const val VER = 1
    }
}
