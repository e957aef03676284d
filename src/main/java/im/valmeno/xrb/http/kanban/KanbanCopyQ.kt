/*
 * Request body for copying a kanban by its id with POST; name must be passed but may be null.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class KanbanCopyQ(
        val kanbanId: String,
        val name: String?,
        val groupId: String? = null,
        val color: Long? = null,
        val parentToken: String? = null,
) {
    companion object {
        const val URL = "kanban/copy"

        const val METHOD = "POST"
    }
}
