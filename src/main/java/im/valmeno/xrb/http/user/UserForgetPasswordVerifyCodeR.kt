package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

/**
 * 校验验证码
 * @param ticket 校验成功的凭证
 */
@Serializable
data class UserForgetPasswordVerifyCodeR(
    val ticket: String
)
