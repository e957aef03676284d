/*
 * Serializable rich-text link with an optional title and card or kanban ids.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class RichTextLink(
    val url: String,
    val title: String? = null,
    val cardId: String? = null,
    val kanbanId: String? = null,
    val type: Int = 0
) {
    /**
     * Integer codes for type; the default of 0 equals LINK_TYPE_OTHER.
     */
    companion object {
        const val LINK_TYPE_OTHER = 0
        const val LINK_TYPE_CARD = 1
        const val LINK_TYPE_KANBAN = 2
    }
}
