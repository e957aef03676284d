/*
 * Request model for the kanban/v2 GET call, sending only an id.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class KanbanInfoV2Q(val id: String) {

    companion object {
        const val URL = "kanban/v2"

        const val METHOD = "GET"
    }
}
