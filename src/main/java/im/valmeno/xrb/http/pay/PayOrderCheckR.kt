/*
 * Serializable data class holding one orderId string, with no other fields.
 */
package im.valmeno.xrb.http.pay

import kotlinx.serialization.Serializable

@Serializable
data class PayOrderCheckR(
    val orderId: String,
)
