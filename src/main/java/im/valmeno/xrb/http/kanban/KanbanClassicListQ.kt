/*
 * Field-less serializable request whose URL and GET method constants are its only content.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
class KanbanClassicListQ {
    companion object {
        const val URL = "kanban/templates/classic"
        const val METHOD = "GET"
    }
}
