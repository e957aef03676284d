/*
 * Serializable request payload naming a kanban and the user to grant it to, by phone or account
 * id, both nullable.
 */
package im.valmeno.xrb.http.console

import kotlinx.serialization.Serializable

/**
 * 看板授权给用户
 */
@Serializable
data class ConsoleKanbanAdminQ(
    val kanbanId: String,
    val phone: String? = null,
    val accountId: String? = null,
    val autoJoin: Boolean = true,
) {
    /**
     * HTTP verb and path for sending this payload.
     */
    companion object {
        const val METHOD = "PUT"
        const val URL = "console/kanban/admin"
    }
}
