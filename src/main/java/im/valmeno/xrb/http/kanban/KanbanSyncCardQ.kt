/*
 * Query for syncing one kanban's cards from a gmtModify timestamp, optionally for a single aisle,
 * with cardType defaulting to 0 and direction to 1.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class KanbanSyncCardQ(
    /** 看板的ID */
    val kanbanId: String,
    /** 泳道ID */
    val aisleId: String? = null,
    /** 时间戳 */
    val gmtModify: Long,
    /** 卡片类型，默认 0 */
    val cardType: Int = 0,
    /** 拉取方向，默认 1 */
    val direction: Int = 1,
) {
    companion object {
        const val URL = "kanban/sync/card"
        const val METHOD = "GET"
    }
}
