/*
 * Serializable request naming an aisle, a source and a target kanban id, plus constants giving its
 * POST endpoint.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class KanbanAisleCopyQ(
    val id: String,
    var name: String,
    val fromKanbanId: String,
    val toKanbanId: String,
) {
    companion object {
        const val URL = "kanban/aisle/copy"
        const val METHOD = "POST"
    }
}
