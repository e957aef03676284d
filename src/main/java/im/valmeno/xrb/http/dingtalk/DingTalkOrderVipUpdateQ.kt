/*
 * Request body naming an order and the user ids to add to or delete from it.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
data class DingTalkOrderVipUpdateQ(
    val orderId: String,
    val deleteDDUserIds: List<String>? = null,
    val addDDUserIds: List<String>? = null,
) {
    companion object {
        const val URL = "dingtalk/order/vip"
        const val METHOD = "PUT"
    }
}
