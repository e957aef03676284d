/*
 * Response shape holding the ticket string, decoded by kotlinx.serialization.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserFunctionTicketR(
    val ticket: String
)
