/*
 * Serializable template with a name and a nullable check-item list.
 */
package im.valmeno.xrb.http.kanban.model

import kotlinx.serialization.Serializable

@Serializable
data class TodoTemplate(
    // 模板名称
    var name: String = "",
    // 检查项列表
    var checkItems: List<CheckItemTemplate>? = emptyList(),
)
