/*
 * Serializable POST request body naming a template to copy, with an optional parentToken.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class KanbanTemplateCopyQ(
    val templateId: String,
    val parentToken:String? = null
) {
    /**
     * Method and path constants for sending this request.
     */
    companion object {
        const val METHOD = "POST"
        const val URL = "kanban/template/copy"
    }
}
