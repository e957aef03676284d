/*
 * Serializable name, id and enabled flag; WeiXinNoticeUpdateQ sends a list of these.
 */
package im.valmeno.xrb.http.weixin

import kotlinx.serialization.Serializable

@Serializable
data class WeiXinNoticeUpdate (
    val name: String,
    val id: String,
    val enabled: Boolean
)
