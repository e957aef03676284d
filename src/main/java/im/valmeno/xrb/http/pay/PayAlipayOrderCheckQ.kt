/*
 * Request body naming a single orderId, sent to the pay/order/alipay/check path declared below.
 */
package im.valmeno.xrb.http.pay

import im.valmeno.xrb.msg.annotation.Api
import kotlinx.serialization.Serializable

@Api("post", PayAlipayOrderCheckQ.URL)
@Serializable
data class PayAlipayOrderCheckQ(
    var orderId: String,
) {
    /**
     * URL is a const val, so the Api annotation can reference it.
     */
    companion object {
        const val METHOD = "POST"
        const val URL = "pay/order/alipay/check"
    }
}
