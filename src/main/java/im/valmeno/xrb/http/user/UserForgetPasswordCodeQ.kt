/*
 * Serializable request body holding a phone number, with its endpoint path and HTTP verb as
 * compile-time constants.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

/**
 * 验证码携带
 * @param phone 手机号码
 */
@Serializable
data class UserForgetPasswordCodeQ(val phone: String) {
    /**
     * Companion constants are not part of the serialized body; only phone is.
     */
    companion object {
        const val URL = "user/forget/password/code"
        const val METHOD = "POST"
    }
}
