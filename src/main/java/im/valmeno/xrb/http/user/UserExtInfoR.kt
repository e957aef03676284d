/*
 * Response holding recent kanbans and ungrouped kanban IDs; a payload missing noGroupKanbanIds
 * decodes to an empty list.
 */
package im.valmeno.xrb.http.user

import im.valmeno.xrb.http.kanban.RecentKanban
import kotlinx.serialization.Serializable

@Serializable
data class UserExtInfoR(
    /**
     * 最近看板
     */
    val recentKanbans: List<RecentKanban>,
    /**
     * 没有分组的看板
     */
    val noGroupKanbanIds: List<String> = listOf()
)
