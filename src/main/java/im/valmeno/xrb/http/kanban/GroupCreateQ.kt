/*
 * Serializable body with a name and a Long position, which its constants send by POST to
 * kanban/group.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class GroupCreateQ(
    val name: String,
    val position: Long,
) {
    companion object {
        const val METHOD = "POST"
        const val URL = "kanban/group"
    }
}
