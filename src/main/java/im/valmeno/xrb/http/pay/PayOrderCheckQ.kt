/*
 * Request with no fields for a GET to pay/order/check; the companion repeats the annotation's
 * method and URL as constants.
 */
package im.valmeno.xrb.http.pay

import im.valmeno.xrb.msg.annotation.Api
import kotlinx.serialization.Serializable

/**
 * 查询订单状态
 *
 */
@Api(method = "GET", url = "pay/order/check")
@Serializable
class PayOrderCheckQ {
    companion object {
        const val METHOD = "GET"

        const val URL = "pay/order/check"
    }
}
