/*
 * Serializable request body carrying only a phone number, with its HTTP method and path kept as
 * constants.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserBindPhoneCodeQ(
    val phone: String,
) {
    companion object {
        const val METHOD = "POST"
        /**
         * The path has no leading slash, so it is relative.
         */
        const val URL = "user/bind/phone/code"
    }
}
