/*
 * Serializable PUT request pairing a kanban id with a boolean star flag and its path.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserKanbanStarQ(var kanbanId: String, var star: Boolean){
    companion object {
        const val URL = "user/kanban/star"
        const val METHOD = "PUT"
    }
}
