package im.valmeno.xrb.http.kanban.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so an empty object decodes to empty id and position -1.
 */
@Serializable
data class TodoList(
    // id
    var id: String = "",
    // 名称
    var name: String = "",
    // 位置
    var position: Long = -1,
    // 内容
    var checkItems: List<CheckItem> = listOf(),
)
