/*
 * Request whose only field, the receipt string, is serialized and sent as POST to
 * pay/order/apple/check.
 */
package im.valmeno.xrb.http.pay

import im.valmeno.xrb.msg.annotation.Api
import kotlinx.serialization.Serializable

/**
 * 查询苹果订单状态
 *
 */
@Api(method = "post", url = "pay/order/apple/check")
@Serializable
data class PayAppleOrderCheckQ(var receiptString: String) {
    /**
     * Same method and path as the annotation, readable as compile-time constants.
     */
    companion object {
        const val METHOD = "POST"

        const val URL = "pay/order/apple/check"
    }
}
