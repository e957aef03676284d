/*
 * Serializable record of one task's type, day counts and mutable completion flag.
 */
package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

@Serializable
data class TaskInfo(
    val type: String, // 任务类型
    val giftDay: Int, // 赠送天数
    val presentDay: Int,
    var complete: Boolean, // 是否完成
)
