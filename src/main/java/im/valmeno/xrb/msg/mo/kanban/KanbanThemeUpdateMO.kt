/*
 * Serializable AbstractBody subclass carrying an id and a Theme; Theme must itself be serializable
 * for this class to compile.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.http.kanban.model.Theme
import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class KanbanThemeUpdateMO(
    val id: String,
    val theme: Theme
) : AbstractBody() {

    companion object {
        const val CMD = 20010
        const val VER = 1
    }
}
