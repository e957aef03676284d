/*
 * Serializable request body sending phone, authCode and deviceId by POST to URL.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserLoginPhoneQ(
    val phone: String,
    val authCode: String,
    val deviceId: String,
    val adTag: String = "",
    val refer: String = "",
    val scene: String = "自由注册",
    val appInviteId: String? = null,
) {
    companion object {
        const val URL = "user/login/phone"
        const val METHOD = "POST"
    }
}
