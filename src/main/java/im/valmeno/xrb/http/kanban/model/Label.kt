package im.valmeno.xrb.http.kanban.model

import kotlinx.serialization.Serializable

/**
 * 标签
 * */
@Serializable
data class Label(
    var id: String = "",
    var name: String = "",
    var color: Long = -1L
)
