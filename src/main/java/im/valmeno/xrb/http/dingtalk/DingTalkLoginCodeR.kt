/*
 * Serializable login result with both tokens, the user's own info and id, and a nullable new-user
 * flag defaulting to false.
 */
package im.valmeno.xrb.http.dingtalk

import im.valmeno.xrb.http.user.model.UserSelfInfo
import kotlinx.serialization.Serializable

@Serializable
data class DingTalkLoginCodeR(
    val accessToken: String,
    val refreshToken: String,
    val user: UserSelfInfo,
    var userId: String,
    var newRegister: Boolean? = false, // 是否为新用户
)
