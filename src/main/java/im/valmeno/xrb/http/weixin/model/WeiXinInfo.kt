/*
 * Pairs a WeChat binding with the user's own info in one serializable object.
 */
package im.valmeno.xrb.http.weixin.model

import im.valmeno.xrb.http.user.model.UserSelfInfo
import kotlinx.serialization.Serializable

@Serializable
data class WeiXinInfo (
    val weixin: WeiXin,
    val user: UserSelfInfo
)
