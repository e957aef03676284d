/*
 * Serializable request body for mini-program login that carries only the temporary authorization
 * code, with its relative path and verb.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

/**
 *《小程序：登录》
 */
@Serializable
data class UserLoginMiniQ(
    var code: String, // 临时授权码
) {
    companion object {
        const val URL = "user/login/mini"
        const val METHOD = "POST"
    }
}
