/*
 * Serializable response carrying one Aisle together with a list of Card entries.
 */
package im.valmeno.xrb.http.kanban

import im.valmeno.xrb.http.kanban.model.Aisle
import im.valmeno.xrb.http.kanban.model.Card
import kotlinx.serialization.Serializable

@Serializable
data class KanbanAisleCopyR(
    val aisle: Aisle,
    val cards: List<Card>
)
