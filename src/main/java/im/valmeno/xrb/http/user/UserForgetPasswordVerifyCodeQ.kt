package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

/**
 * 校验验证码
 * @param phone 手机号码
 * @param code 验证码
 */
@Serializable
data class UserForgetPasswordVerifyCodeQ(
    val phone: String,
    val code: String
) {
    /**
     * Success yields UserForgetPasswordVerifyCodeR, whose ticket the password reset request
     * requires.
     */
    companion object {
        const val URL = "user/forget/password/verify/code"
        const val METHOD = "POST"
    }
}
