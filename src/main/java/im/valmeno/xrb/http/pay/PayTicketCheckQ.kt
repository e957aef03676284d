/*
 * Serializable request holding a mutable ticket string, with companion constants for its path and
 * GET method.
 */
package im.valmeno.xrb.http.pay

import kotlinx.serialization.Serializable

@Serializable
data class PayTicketCheckQ(
    var ticket: String,
) {
    companion object {
        const val URL = "pay/ticket/consume"
        const val METHOD = "GET"
    }
}
