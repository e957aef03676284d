package im.valmeno.xrb.http.weixin

import im.valmeno.xrb.http.user.model.AuthToken
import kotlinx.serialization.Serializable

/**
 * 微信获取小程序Token
 */
@Serializable
data class WeiXinMiniLoginR(
    // 微信的openid
    val openId: String = "",

    // 账号id,可能为空
    var accountId: String? = null,

    // 是否新建
    var newCreate: Boolean,

    // token
    val token: AuthToken? = null
)
