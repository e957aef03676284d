/*
 * Serializable holder for a single url string, used with kotlinx.serialization.
 */
package im.valmeno.xrb.http.pay

import kotlinx.serialization.Serializable

@Serializable
data class PayTicketUrlR (
    val url: String,
)
