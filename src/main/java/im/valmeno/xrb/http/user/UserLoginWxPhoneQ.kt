/*
 * Serializable POST payload for user/login/wx/phone; appInviteId defaults to null, so callers may
 * leave it out.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

/**
 * 微信登录
 */
@Serializable
data class UserLoginWxPhoneQ(
    val phone: String,
    val authCode: String,
    val deviceId: String,
    val code: String,
    val appInviteId: String? = null
) {
    companion object {
        const val METHOD = "POST"
        const val URL = "user/login/wx/phone"
    }
}
