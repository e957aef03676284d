/*
 * Serializable batch lookup response; resultList becomes null when the field is absent.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class BatchKanbanCardInfoR(
    val resultList: List<MixInfo>? = null // 查询的结果列表
) {
}
