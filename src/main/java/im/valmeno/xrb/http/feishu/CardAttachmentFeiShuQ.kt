/*
 * Serializable POST body that attaches a document, identified by token and type, to a kanban card
 * at the relative URL.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class CardAttachmentFeiShuQ(
    val kanbanId: String,
    val cardId: String,
    val cardName: String,
    val title: String,
    val docsToken: String,
    val docsType: String
) {

    companion object {
        const val METHOD = "POST"
        const val URL = "card/attachment/feishu"
    }
}
