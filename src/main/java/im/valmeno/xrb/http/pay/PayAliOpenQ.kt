/*
 * Alipay payment request with no fields.
 */
package im.valmeno.xrb.http.pay

import kotlinx.serialization.Serializable

/**
 * 支付宝支付请求
 */
@Serializable
class PayAliOpenQ {
    /**
     * The companion holds the endpoint path and HTTP verb.
     */
    companion object {
        const val URL = "open/pay/alipay"
        const val METHOD = "POST"
    }
}
