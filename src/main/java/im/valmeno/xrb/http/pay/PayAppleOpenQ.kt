/*
 * Request with no fields, sent as POST to open/pay/apple; the companion repeats the annotation's
 * method and URL as constants.
 */
package im.valmeno.xrb.http.pay

import im.valmeno.xrb.msg.annotation.Api
import kotlinx.serialization.Serializable

/**
 * 开通Apple支付
 *
 */
@Api(method = "post", url = "open/pay/apple")
@Serializable
class PayAppleOpenQ {
    companion object {
        const val METHOD = "POST"
        const val URL = "open/pay/apple"
    }
}
