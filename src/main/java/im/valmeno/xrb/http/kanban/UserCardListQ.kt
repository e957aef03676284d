/*
 * Serializable paging query with a required pageSize; lastCardId defaults to null, and the
 * companion gives the method and URL.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class UserCardListQ(
    val pageSize: Int,
    val lastCardId: String? = null
) {
    companion object {
        const val METHOD = "GET"
        const val URL = "card/list"
    }
}
