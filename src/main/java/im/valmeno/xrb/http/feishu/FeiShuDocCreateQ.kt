/*
 * Serializable request body naming a kanban, a card and a title, sent by PUT to the relative path;
 * the document type defaults to "feishu.docs.doc" when the caller omits it.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class FeiShuDocCreateQ(
    val kanbanId: String,
    val cardId: String,
    val cardName: String,
    val title: String,
    val type: String = "feishu.docs.doc",
) {
    companion object {
        const val URL = "feiShu/doc/create"
        const val METHOD = "PUT"
    }
}
