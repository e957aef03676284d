/*
 * Serializable WeChat subscription notice entry, with its name, id and enabled flag, as listed in
 * WeiXinNoticeR.
 */
package im.valmeno.xrb.http.weixin

import kotlinx.serialization.Serializable

@Serializable
data class WeiXinNotice(
    val name: String,
    val id: String,
    val enabled: Boolean
)
