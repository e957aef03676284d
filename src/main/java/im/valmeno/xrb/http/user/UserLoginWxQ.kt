/*
 * Serializable POST payload for user/login/wx, carrying code, state and deviceId, all required.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

/**
 * 微信登录
 */
@Serializable
data class UserLoginWxQ(var code: String, var state: String, val deviceId: String) {
    companion object {
        const val METHOD = "POST"
        const val URL = "user/login/wx"
    }
}
