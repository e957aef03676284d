/*
 * Request for a POST to the relation kanban path, carrying one relation state as an Int.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class IsvRelationKanbanQ(val relationState: Int) {
    companion object {
        const val METHOD = "POST"
        const val URL = "feishu/isv/relation/kanban"

        /**
         * Named values for relationState.
         */
        const val ISV_KANBAN_STATE_NONE = 0x00
        const val ISV_KANBAN_STATE_RELATION = 0x01
        const val ISV_KANBAN_STATE_UNRELATION = 0x02
    }
}
