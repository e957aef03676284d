/*
 * Serializable request body with mutable fields that can be set after construction, sent using the
 * companion's path and PUT verb.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

/**
 * 修改手机号 请求体
 * Params: 新手机号、验证码
 */
@Serializable
data class UserUpdatePhoneQ(
    var phone: String,
    var authCode: String
) {
    companion object {
        const val URL: String = "user/update/phone"
        const val METHOD: String = "PUT"
    }
}
