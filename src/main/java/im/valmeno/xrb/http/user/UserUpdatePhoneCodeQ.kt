/*
 * Serializable request body holding a phone number, with its endpoint path and HTTP verb in the
 * companion object.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserUpdatePhoneCodeQ(
    val phone: String
) {
    companion object {
        const val URL: String = "user/update/phone/code"
        const val METHOD: String = "POST"
    }
}
