/*
 * Serializable POST request body for checking one DingTalk order; source defaults to "dingtalk"
 * when the caller omits it.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
data class DingTalkCheckOrderQ(
    /**
     * 钉钉订单 ID
     */
    val orderId: String,

    val source: String = "dingtalk",
) {
    companion object {
        const val METHOD = "POST"
        const val URL = "dingtalk/check/order"
    }

}
