/*
 * Serializable GET request, sent to the "kanban" path, that fetches one kanban by its id.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class KanbanInfoQ(
    val id: String
) {
    companion object {
        const val URL = "kanban"
        const val METHOD="GET"
    }
}
