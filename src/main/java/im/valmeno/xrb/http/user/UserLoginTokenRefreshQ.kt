/*
 * Serializable request body carrying a refresh token, with its endpoint path and HTTP verb held as
 * constants.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserLoginTokenRefreshQ(
    var refreshToken: String
){
    companion object{
        const val URL = "user/login/token/refresh"
        const val METHOD = "PUT"
    }
}
