/*
 * Serializable kanban-creation body; its companion constants supply the HTTP verb and relative
 * path for sending it.
 */
package im.valmeno.xrb.http.kanban

import im.valmeno.xrb.http.kanban.model.Theme
import kotlinx.serialization.Serializable

@Serializable
data class KanbanCreateQ(
    val isFirstKanban: Boolean = false,
    val groupId: String? = null,
    val name: String,
    val color: Long,
    val parentToken: String? = null
) {
    companion object {
        const val METHOD = "POST"
        const val URL = "kanban"
    }

    /**
     * Builds a new Theme from color on each call.
     */
    fun getTheme(): Theme {
        return Theme(color)
    }
}
