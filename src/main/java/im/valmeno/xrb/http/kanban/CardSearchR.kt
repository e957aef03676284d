/*
 * Serializable page of card results, with a flag for whether more follow.
 */
package im.valmeno.xrb.http.kanban

import im.valmeno.xrb.http.kanban.model.Card
import kotlinx.serialization.Serializable

@Serializable
data class CardSearchR(
    val hasMore: Boolean,
    val resultList: List<Card>,
)
