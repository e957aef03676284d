/*
 * Serializable GET request carrying only a templateId, with method and path constants in its
 * companion.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class KanbanTemplatePreviewQ(
    val templateId: String
) {
    companion object {
        const val METHOD = "GET"
        const val URL = "kanban/template/preview"
    }
}
