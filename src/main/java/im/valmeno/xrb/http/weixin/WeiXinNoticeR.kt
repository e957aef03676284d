package im.valmeno.xrb.http.weixin

import kotlinx.serialization.Serializable

/**
 * 微信订阅消息
 */
@Serializable
data class WeiXinNoticeR(
    val list: List<WeiXinNotice>
)
