/*
 * Serializable keyword card-search query; lastCardId defaults to null, and the companion holds the
 * GET method and path.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class CardSearchV2Q(
    val keyword: String,
    val pageSize: Int,
    val lastCardId: String? = null,
) {
    companion object {
        const val METHOD = "GET"
        const val URL = "kanban/card/search/v2"
    }
}
