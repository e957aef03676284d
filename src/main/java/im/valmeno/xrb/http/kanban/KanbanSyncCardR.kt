/*
 * One page of synced cards, where hasMore tells whether more pages remain to fetch.
 */
package im.valmeno.xrb.http.kanban

import im.valmeno.xrb.http.kanban.model.Card
import kotlinx.serialization.Serializable

@Serializable
data class KanbanSyncCardR(
    /** 是否还有更多数据 */
    val hasMore: Boolean,
    /** 卡片列表 */
    var resultList: List<Card>,
)
