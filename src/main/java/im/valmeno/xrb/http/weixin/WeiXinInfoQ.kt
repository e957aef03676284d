/*
 * Serializable request type with no fields; its companion holds the GET weixin/info route
 * constants.
 */
package im.valmeno.xrb.http.weixin

import kotlinx.serialization.Serializable

/**
 * 获取微信绑定状态请求参数
 */
@Serializable
class WeiXinInfoQ {
    companion object {
        const val URL = "weixin/info"
        const val METHOD = "GET"
    }
}
