/*
 * Body that applies a template to a kanban by their ids; its companion constants give the PUT verb
 * and path.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class KanbanEnableTemplateQ(
    val kanbanId: String,
    val templateId: String
) {
    companion object {
        const val METHOD = "PUT"
        const val URL = "kanban/template/apply"
    }
}
