/*
 * Reply to the invite-link query, holding the link and a QR code URL.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class KanbanInviteUrlR(
    val url: String,
    val qrUrl: String,
)
