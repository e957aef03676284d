/*
 * Holds one serializable record of kanban activity: a time, the kanban names, a total action count
 * and per-action counts.
 */
package im.valmeno.xrb.http.operation.model

import kotlinx.serialization.Serializable

@Serializable
data class OperatedKanban(
    /**
     * 时间
     */
    val dateTime: String,
    /**
     * 看板名称列表
     */
    val kanbanNames: List<String>,
    /**
     * 总行为次数
     */
    val totalAction: Int,
    /**
     * 行为和次数
     */
    val actions: List<OperatedAction>,
)
