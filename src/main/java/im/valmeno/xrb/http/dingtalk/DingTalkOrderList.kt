/*
 * Serializable record of one order: plan, order and corp ids, a charging period, seat count and
 * user ids.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
data class DingTalkOrderList(
    val planName: String,
    val orderId: String,
    val corpId: String,
    val startTime: Long, // 收费开始时间
    val endTime: Long, // 收费结束时间
    val quantity: Long, // 购买人数
    val ddUserIds: List<String> = listOf(),
)
