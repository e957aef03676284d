/*
 * Serializable request body for a password login, sent by POST to the relative path in URL.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserLoginNormalQ(
    val phone: String,
    val password: String,
    val deviceId: String,
) {
    companion object {
        const val URL = "user/login/normal"
        const val METHOD = "POST"
    }
}
