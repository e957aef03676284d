/*
 * Read-only serializable request body for phone login, carrying phone, authCode, deviceId and
 * WeiXin code; its companion holds the POST route constants.
 */
package im.valmeno.xrb.http.weixin

import kotlinx.serialization.Serializable

/**
 * 微信登录获取手机号信息
 */
@Serializable
data class WeiXinLoginPhoneQ(
    /** 手机号 */
    val phone: String,
    /** 授权码 */
    val authCode: String,
    /** 设备标识 */
    val deviceId: String,
    /** 微信code授权码 */
    val code: String,
) {
    companion object {
        const val URL = "weixin/login/phone"
        const val METHOD = "POST"
    }
}
