/*
 * Serializable record of id, type and code; kanban and card default to null, so input lacking them
 * still decodes.
 */
package im.valmeno.xrb.http.kanban

import im.valmeno.xrb.http.kanban.model.Card
import im.valmeno.xrb.http.kanban.model.Kanban
import kotlinx.serialization.Serializable

@Serializable
data class MixInfo(
    val id: String,
    val type: String,
    val code: Int,
    val kanban: Kanban? = null,
    val card: Card? = null,
)
