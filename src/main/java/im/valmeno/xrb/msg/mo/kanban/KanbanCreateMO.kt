/*
 * Serializable AbstractBody message carrying an id and name, tagged by companion constants CMD
 * 2000 and VER 1.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class KanbanCreateMO(val id: String,
                          val name: String) :
    AbstractBody() {

    companion object {
        const val CMD = 2000;
        const val VER = 1;
    }
}
