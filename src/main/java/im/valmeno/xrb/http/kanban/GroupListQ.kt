/*
 * Empty serializable request paired with the GET endpoint that lists kanban groups.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
class GroupListQ {
    companion object {
        const val METHOD = "GET"
        const val URL = "kanban/group/list"
    }
}
