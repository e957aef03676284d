/*
 * Serializable POST body carrying one required code string for user/update/password/verify/code.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserUpdatePasswordVerifyCodeQ(val code: String){
    companion object{
        const val METHOD ="POST"
        const val URL = "user/update/password/verify/code"
    }
}
