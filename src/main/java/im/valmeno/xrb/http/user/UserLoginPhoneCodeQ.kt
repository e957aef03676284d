/*
 * Serializable request body holding only a phone number, sent by POST to URL.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserLoginPhoneCodeQ(
    val phone: String,
) {
    companion object {
        const val URL = "user/login/phone/code"
        const val METHOD = "POST"
    }
}
