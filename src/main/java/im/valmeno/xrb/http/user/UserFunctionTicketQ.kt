/*
 * Serializable request for POST user/function/ticket, carrying a ticket lifetime in seconds.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserFunctionTicketQ(
    var expireInSeconds: Int,
    var functionList: List<String>? = null
) {
    companion object {
        const val METHOD = "POST"
        const val URL = "user/function/ticket"
    }
}
