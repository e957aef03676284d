/*
 * Serializable WeChat login response that pairs an access token and a refresh token with the
 * user's WeChat info.
 */
package im.valmeno.xrb.http.weixin

import im.valmeno.xrb.http.weixin.model.WeiXinInfo
import kotlinx.serialization.Serializable

@Serializable
data class WeiXinLoginR(
    val accessToken: String,
    val refreshToken: String,
    val user: WeiXinInfo
)
