/*
 * Empty serializable request for unbinding WeChat; the companion supplies PUT and the relative
 * URL.
 */
package im.valmeno.xrb.http.weixin

import kotlinx.serialization.Serializable

/**
 * 解绑微信
 */
@Serializable
class WeiXinUnbindQ {
    companion object{
        const val METHOD = "PUT"
        const val URL = "weixin/unbind"
    }
}
