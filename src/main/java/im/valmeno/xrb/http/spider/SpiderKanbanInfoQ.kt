/*
 * Serializable request holding one kanban id, with its HTTP method and relative path kept as
 * constants.
 */
package im.valmeno.xrb.http.spider

import kotlinx.serialization.Serializable

@Serializable
data class SpiderKanbanInfoQ(
    val kanbanId: String
) {
    companion object {
        const val METHOD = "GET"
        const val URL = "html/simple"
    }
}
