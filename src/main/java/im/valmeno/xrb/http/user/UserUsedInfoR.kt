package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

/**
 * name UserUsedInfoR
 *
 *
 * description 用户操作空间使用数量
 *
 */
@Serializable
data class UserUsedInfoR(
    //已创建操作空间数
    val createdKanbanCount: Long,
    //可创建操作空间数
    val canBeCreateKanbanCount: Long,
)
