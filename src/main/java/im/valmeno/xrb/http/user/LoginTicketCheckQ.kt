/*
 * Request carrying ticket and token; its companion pairs the login/ticket/status path with GET.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class LoginTicketCheckQ(
    var ticket: String,
    var token: String
) {
    companion object {
        const val URL = "login/ticket/status"
        const val METHOD = "GET"
    }
}
