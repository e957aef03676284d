/*
 * Alipay order-creation request body, serialized with kotlinx.serialization; the Api annotation
 * binds it to the POST method and path in its companion. Quantity defaults to 1 and type to "app".
 */
package im.valmeno.xrb.http.pay

import im.valmeno.xrb.msg.annotation.Api
import kotlinx.serialization.Serializable

@Api(PayAliOrderCreateQ.METHOD, PayAliOrderCreateQ.URL)
@Serializable
data class PayAliOrderCreateQ(
    var quantity: Int = 1,
    var productID: String,
    var code: String? = null,
    var type: String = "app",
    var quitUrl: String? = null,
    var returnUrl: String? = null,
) {
    /**
     * METHOD and URL are const vals, so the class's Api annotation can use them.
     */
    companion object {
        const val METHOD = "POST"
        const val URL = "pay/order/alipay"
    }
}
