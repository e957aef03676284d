/*
 * Serializable parameters for a GET request: deviceId is required, and time defaults to 1.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class LoginTicketUrlQ(
    var time: Int = 1,
    var deviceId: String
) {
    /**
     * Relative endpoint path and verb paired with these parameters.
     */
    companion object {
        const val URL = "login/ticket/url"
        const val METHOD = "GET"
    }
}
