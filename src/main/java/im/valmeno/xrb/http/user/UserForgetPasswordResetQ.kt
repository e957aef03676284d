package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

/**
 * 重置密码
 * @param phone 手机号码
 * @param ticket 验证码校验成功的凭证
 * @param password 新的登录密码
 * @param deviceId 设备ID
 */
@Serializable
data class UserForgetPasswordResetQ(
    val phone: String,
    val ticket: String,
    val password: String,
    val deviceId: String
) {
    /**
     * Uses PUT, unlike the POST steps; ticket comes from UserForgetPasswordVerifyCodeR after a
     * successful code check.
     */
    companion object {
        const val URL = "user/forget/password/reset"
        const val METHOD = "PUT"
    }
}
