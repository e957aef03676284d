/*
 * Serializable POST body for card/interconnection describing a card's relation and position;
 * toCardRelationMO copies it into CardRelationMO.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class CardInterconnectionQ(
    val kanbanId: String,
    val cardId: String,
    val relationId: String,
    val relationType: String,
    val relationName: String,
    val position: Long
) {
    companion object {
        const val URL = "card/interconnection"
        const val METHOD = "POST"
    }
}
