/*
 * Serializable request type with no fields; its companion holds the POST weixin/event route
 * constants.
 */
package im.valmeno.xrb.http.weixin

import kotlinx.serialization.Serializable

/**
 * 微信事件请求参数
 */
@Serializable
class WeiXinEventQ {
    companion object {
        const val URL = "weixin/event"
        const val METHOD = "POST"
    }
}
