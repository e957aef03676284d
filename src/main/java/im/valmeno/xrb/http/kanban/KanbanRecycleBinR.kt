package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

/**
 * /recycle/bin
 */
@Serializable
data class KanbanRecycleBinR(
    /**
     * 是不是有更多数据
     */
    val hasMore: Boolean,
    val resultList: List<KanbanTrash>,
)
