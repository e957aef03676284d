/*
 * Serializable wrapper holding one string id, encoded and decoded by kotlinx.serialization.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class KanbanInviteIdR(val id: String)
