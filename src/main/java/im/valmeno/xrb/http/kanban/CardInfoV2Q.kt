/*
 * Serializable GET request for the card/v2 endpoint, carrying only a card id.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class CardInfoV2Q(val id: String) {
    companion object {
        const val URL = "card/v2"
        const val METHOD = "GET"
    }
}
