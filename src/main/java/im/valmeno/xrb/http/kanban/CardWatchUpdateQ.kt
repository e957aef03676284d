/*
 * Serializable request body that sets isWatch for one card, sent by PUT to card/watch per its
 * constants.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class CardWatchUpdateQ(
    val kanbanId: String,
    val id: String,
    val isWatch: Boolean,
) {
    companion object {
        const val METHOD = "PUT"
        const val URL = "card/watch"
    }
}
