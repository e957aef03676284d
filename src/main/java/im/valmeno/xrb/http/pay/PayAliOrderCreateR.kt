/*
 * Response body carrying one orderInfo string, decoded with kotlinx.serialization.
 */
package im.valmeno.xrb.http.pay

import kotlinx.serialization.Serializable

@Serializable
data class PayAliOrderCreateR(val orderInfo: String)
