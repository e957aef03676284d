/*
 * Kanban-deletion body sent with DELETE to the same relative path as the creation request.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class KanbanDeleteQ(
    val id: String,
    val name: String,
) {
    companion object {
        const val METHOD = "DELETE"
        const val URL = "kanban"
    }
}
