/*
 * Serializable request body for Feishu login: code is required, while deviceId and appInviteId
 * default to null and may be omitted.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

// 飞书登录
@Serializable
data class UserLoginFeishuQ(
    var code: String,   // 授权码
    val deviceId: String? = null,
    val appInviteId: String? = null,
) {
    /**
     * Pairs this body with its relative endpoint path and HTTP verb.
     */
    companion object {
        const val URL = "user/login/feishu"
        const val METHOD = "POST"
    }
}
