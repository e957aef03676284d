/*
 * Serializable payload that sets a ticket's status.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class LoginTicketUpdateQ(
    var ticket: String,
    var status: String
) {
    /**
     * Relative endpoint path and HTTP verb paired with this payload.
     */
    companion object {
        const val URL = "login/ticket/update"
        const val METHOD = "PUT"
    }
}
