/*
 * Request body that marks a template as read, sent with PUT to the read endpoint.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class KanbanClassicReadQ(val templateId: String, val type: Int) {

    companion object {
        const val URL = "kanban/templates/read"

        const val METHOD = "PUT"

        /**
         * Allowed values for the type field, either 0 or 1.
         */
        const val READ_TYPE_ENTRANCE = 0
        const val READ_TYPE_TEMPLATE = 1
    }
}
