/*
 * Serializable result of an Excel import: total item count, how many succeeded, and the failed
 * items.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class KanbanExcelImportR(
    /**
     * 总的导入数量
     */
    val total: Int,
    /**
     * 成功数量
     */
    val successCount: Int,
    /**
     * 失败的条目
     */
    val fails: List<FailItem>
)
