/*
 * Serializable holder pairing a list of Card values with a hasMore flag; resultList is a var and
 * can be replaced after construction.
 */
package im.valmeno.xrb.http.kanban

import im.valmeno.xrb.http.kanban.model.Card
import kotlinx.serialization.Serializable

@Serializable
data class UserCardListR(
    val hasMore: Boolean,
    var resultList: List<Card>
)
