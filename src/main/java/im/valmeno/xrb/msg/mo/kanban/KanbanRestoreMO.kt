/*
 * Serializable AbstractBody carrying an id and name, tagged with command 2021 at version 1.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class KanbanRestoreMO(val id:String, val name: String): AbstractBody() {
    companion object {
        const val CMD = 2021
        const val VER = 1
    }
}
