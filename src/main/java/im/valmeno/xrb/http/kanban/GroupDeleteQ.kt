/*
 * Serializable body holding only an id, which its constants send by DELETE to kanban/group.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class GroupDeleteQ (
    val id: String,
) {
    companion object {
        const val METHOD = "DELETE"
        const val URL = "kanban/group"
    }
}
