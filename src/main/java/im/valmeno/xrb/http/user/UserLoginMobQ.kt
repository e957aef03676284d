/*
 * Serializable request body for one-tap login: token, opToken, operator and deviceId must be
 * supplied, while wxCode and appInviteId default to null.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

// 一键登录
@Serializable
data class UserLoginMobQ(
    var token: String,
    var opToken: String,
    var operator: String,
    val deviceId: String,
    var wxCode: String? = null,
    val appInviteId: String? = null,
) {
    companion object {
        const val URL = "user/login/mob"
        const val METHOD = "POST"
    }
}
