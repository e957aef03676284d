/*
 * Serializable request body for WeChat login, with its HTTP method and path.
 */
package im.valmeno.xrb.http.weixin

import kotlinx.serialization.Serializable

/**
 * 调用微信登录  获取信息
 */
@Serializable
data class WeiXinLoginQ(
    var code: String, // 微信code
    val deviceId: String
) {
    /**
     * Only code may be reassigned after construction; deviceId is fixed.
     */
    companion object {
        const val METHOD = "POST"
        const val URL = "weixin/login"
    }
}
