/*
 * Serializable invite record with the inviter's name and avatar, the kanban's name and id, and a
 * blockade flag; no property has a default, so decoding rejects input missing any field.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class KanbanInviteR(
    val id: String,
    val inviterName: String,
    val inviterAvatar: String,
    val kanbanName: String,
    val kanbanId: String,
    val blockade: Boolean
)
