package im.valmeno.xrb.http.user.model

import kotlinx.serialization.Serializable

/**
 * @describe 用于网络的用户模型
 */
@Serializable
data class User(
        var id: String,
        var banliNumber: String, // 搬砾号
        var name: String, // 昵称
        var avatar: String, // 头像
        var phone: String? = null, // 手机号
)
