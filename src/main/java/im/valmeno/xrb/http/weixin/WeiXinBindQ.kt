/*
 * Serializable request body with code and state, paired with the PUT weixin/bind route constants.
 */
package im.valmeno.xrb.http.weixin

import kotlinx.serialization.Serializable

/**
 * 微信绑定请求参数
 */
@Serializable
data class WeiXinBindQ(
    /** 临时票据码 */
    var code: String,
    /** 状态参数 */
    var state: String,
) {
    companion object {
        const val URL ="weixin/bind"
        const val METHOD ="PUT"
    }
}
