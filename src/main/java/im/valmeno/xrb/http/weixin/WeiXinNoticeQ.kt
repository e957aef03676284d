/*
 * Request type with no fields; its companion supplies the GET method and path for fetching WeChat
 * subscription notices.
 */
package im.valmeno.xrb.http.weixin

import kotlinx.serialization.Serializable

/**
 * 获取微信订阅消息
 */
@Serializable
class WeiXinNoticeQ {
    companion object {
        const val METHOD = "GET"
        const val URL = "weixin/notice"
    }
}
