/*
 * Serializable PUT user/function/token/refresh request whose only field is the refresh token to
 * submit.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserFunctionTokenRefreshQ(
    var refreshToken: String
) {
        companion object {
            const val METHOD = "PUT"
            const val URL = "user/function/token/refresh"
        }
}
