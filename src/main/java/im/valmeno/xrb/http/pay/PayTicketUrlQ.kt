/*
 * Serializable request with quantity defaulting to 1, a required productID and an optional code,
 * plus constants for its path and GET method.
 */
package im.valmeno.xrb.http.pay

import kotlinx.serialization.Serializable

@Serializable
data class PayTicketUrlQ(
    var quantity: Int = 1,
    var productID: String,
    var code: String? = null
) {
    companion object {
        const val URL = "pay/ticket/url"
        const val METHOD = "GET"
    }
}
