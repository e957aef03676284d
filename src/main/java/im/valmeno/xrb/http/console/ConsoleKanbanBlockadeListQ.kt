/*
 * Serializable query asking for one numbered page of kanban blockades, sent as GET.
 */
package im.valmeno.xrb.http.console

import kotlinx.serialization.Serializable

@Serializable
data class ConsoleKanbanBlockadeListQ(
    val page: Int,
) {
    companion object {
        const val METHOD = "GET"
        const val URL = "console/kanban/blockade/list"
    }
}
