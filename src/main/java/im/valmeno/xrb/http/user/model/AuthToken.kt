/*
 * Serializable pair of access and refresh tokens; empty-string defaults let either field be absent
 * when decoded.
 */
package im.valmeno.xrb.http.user.model

import kotlinx.serialization.Serializable

@Serializable
data class AuthToken(
    var accessToken: String = "",
    var refreshToken: String = ""
)
