/*
 * Serializable DingTalk login request body carrying the auth code, corp and device ids, and the
 * endpoint path and method.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
data class DingTalkLoginCodeQ(
    val authCode: String,
    val corpId: String,
    val deviceId: String,
    var adTag: String = "",
    val scene: String = "自由注册",
    val appInviteId: String? = null,
) {
    companion object {
        const val URL = "dingtalk/login/code"
        const val METHOD = "POST"
    }
}
