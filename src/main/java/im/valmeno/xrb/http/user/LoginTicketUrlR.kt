/*
 * Serializable record holding a base URL, a ticket and a token, all required.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class LoginTicketUrlR(
    val baseUrl: String,
    val ticket: String,
    val token: String
)
