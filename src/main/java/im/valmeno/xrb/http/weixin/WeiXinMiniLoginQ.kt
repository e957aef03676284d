/*
 * Serializable request body for WeChat mini-program login, posted to its own path separate from
 * the plain login.
 */
package im.valmeno.xrb.http.weixin

import kotlinx.serialization.Serializable

/**
 * 微信小程序登录
 */
@Serializable
data class WeiXinMiniLoginQ(
    var code: String, // 微信code
    // 设备id
    val deviceId: String? = null,
    var adTag: String = "",
    val scene: String = "自由注册"
) {
    companion object {
        const val METHOD = "POST"
        const val URL = "weixin/login/mini"
    }
}
