package im.valmeno.xrb.http.user.model

import kotlinx.serialization.Serializable

/**
 * @describe 用于网络的用户模型
 */
@Serializable
data class UserR(
        var id: String,
        var banliNumber: String, // 搬砾号
        var name: String, // 昵称
        var avatar: String, // 头像
        var phone: String? = null, // 手机号
        var company: String? = null, // 企业
        var userType: String, // 用户类型
        var craeteTime: Long,       // 创建时间
        var isPay : Boolean,        // 是否是支付用户
        var expireTime: Long,   // 付费会员有效期至
        var lastLoginTime: Long,    // 上次登录时间
)
