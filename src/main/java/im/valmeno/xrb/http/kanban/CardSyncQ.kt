/*
 * Serializable card sync query carrying a Long gmtModify, with cardType defaulting to 0.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class CardSyncQ(
    val gmtModify: Long,
    val cardType: Int = 0,
) {
    companion object {
        const val METHOD = "GET"
        const val URL = "card/sync"
    }
}
