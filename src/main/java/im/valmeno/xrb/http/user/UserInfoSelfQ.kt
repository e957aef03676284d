/*
 * Serializable request carrying no fields, only a GET endpoint path constant.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
class UserInfoSelfQ{
    companion object {
        const val URL = "user/info/self"
        const val METHOD = "GET"
    }
}
