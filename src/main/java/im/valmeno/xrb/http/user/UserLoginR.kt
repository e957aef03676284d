/*
 * Serializable login response with access and refresh tokens and the user's own info; missing
 * openId and newRegister default to empty and false.
 */
package im.valmeno.xrb.http.user

import im.valmeno.xrb.http.user.model.UserSelfInfo
import kotlinx.serialization.Serializable

@Serializable
data class UserLoginR(
    val accessToken: String,
    val refreshToken: String,
    val user: UserSelfInfo,
    var openId: String = "",
    var newRegister: Boolean? = false,
)
