/*
 * Serializable GET user/function/token request carrying a ticket, such as one from
 * UserFunctionTicketR.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserFunctionTokenQ(
    var ticket: String
) {
    companion object {
        const val METHOD = "GET"
        const val URL = "user/function/token"
    }
}
