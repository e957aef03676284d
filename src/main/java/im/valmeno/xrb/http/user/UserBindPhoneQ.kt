/*
 * Serializable request body sending a phone number together with its auth code.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserBindPhoneQ(
    val phone: String,
    val authCode: String,
) {
    /**
     * Sent with PUT to the path that the code request extends with "/code".
     */
    companion object {
        const val METHOD = "PUT"
        const val URL = "user/bind/phone"
    }
}
