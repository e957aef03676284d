/*
 * Serializable response body that carries a single ticket string.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserUpdatePasswordVerifyCodeR(
    val ticket: String
)
