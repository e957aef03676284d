/*
 * Serializable AbstractBody message carrying an id and describe text, tagged by CMD 2008 and VER
 * 1.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class KanbanDescUpdateMO(val id: String,
                              val describe: String) : AbstractBody() {

    /**
     * Companion constants are not serialized; only id and describe become encoded fields.
     */
    companion object {
        const val CMD = 2008;
        const val VER = 1;
    }
}
