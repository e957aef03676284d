/*
 * Empty serializable GET request; only its companion carries the method and path.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
class KanbanTemplateListQ {
    companion object {
        const val METHOD = "GET"
        const val URL = "kanban/template/list"
    }
}
