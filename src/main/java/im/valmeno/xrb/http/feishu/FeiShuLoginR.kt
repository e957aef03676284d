/*
 * Serializable login result: openId, accountId and token have defaults, but both Boolean flags are
 * required.
 */
package im.valmeno.xrb.http.feishu

import im.valmeno.xrb.http.user.model.AuthToken
import kotlinx.serialization.Serializable

@Serializable
data class FeiShuLoginR(
    val openId: String = "",
    var accountId: String? = null,
    var newCreate: Boolean,
    var newRegister: Boolean,
    val token: AuthToken? = null
)
