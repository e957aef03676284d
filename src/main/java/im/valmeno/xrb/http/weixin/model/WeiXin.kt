/*
 * WeChat binding data for an account, with mini-program, official-account, phone and pad
 * identifiers.
 */
package im.valmeno.xrb.http.weixin.model

import kotlinx.serialization.Serializable

/**
 * Decoding requires every field except officialOpenId, unionId and name, which have defaults.
 */
@Serializable
data class WeiXin (

    var accountId: String,// 账号id
    var miniOpenId: String, // 微信id
    var officialOpenId: String = "",
    var phoneName: String, // 手机端的微信昵称
    var phoneUnionId: String, // 手机端的unionId
    var padName: String, // pad端的微信昵称
    var padUnionId: String, // pad端的unionId

    var unionId: String? = "",
    var name: String? = ""
)
