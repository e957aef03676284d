/*
 * Serializable body carrying a group id and its new name, sent by PUT to the group-name endpoint.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class GroupRenameQ(val id: String, val name: String) {
    companion object {
        const val METHOD = "PUT"
        const val URL = "kanban/group/name"
    }
}
