/*
 * Holds a kanban board's serializable state as one mutable data class: identity, creator, flags,
 * timestamps, theme, labels, role-based member ID lists and lanes.
 */
package im.valmeno.xrb.http.kanban.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode input that omits any field;
 * the three gmt timestamps default to -1, and only describe and observerAIds accept null.
 */
@Serializable
data class Kanban(
    var id: String = "",
    var creatorId: String = "", // 创建人ID
    var name: String = "", // 名称
    var describe: String? = null, // 描述
    var archived: Boolean = false, // 是否归档
    var blockade: Boolean = false,
    var gmtCreate: Long = -1, // 创建时间
    var gmtModify: Long = -1, // 更改时间
    var gmtAisleModify: Long = -1, // 最后一次调整泳道的时间
    var theme: Theme = Theme(), // 主题
    var labels: List<Label> = emptyList(), // 标签列表
    var adminIds: List<String> = emptyList(), // 管理员成员ID列表
    var memberAIds: List<String> = emptyList(), // 成员ID列表
    var observerAIds: List<String>? = null, // 观察者ID列表
    var aisles: List<Aisle> = emptyList(), // 泳道列表
    var shareEnable: Boolean = true, // 是否可以分享至外部
    var protection: Boolean = false, // 是否为私有看板
    )
