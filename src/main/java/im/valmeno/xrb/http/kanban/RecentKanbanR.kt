package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

/**
 * 最近的看板
 *
 */
@Serializable
data class RecentKanbanR(
    /**
     * 最近的看板信息
     */
    val resultList: List<RecentKanban>,
)
