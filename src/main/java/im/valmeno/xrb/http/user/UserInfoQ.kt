/*
 * Serializable request listing account ids, with its GET endpoint path as constants.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserInfoQ(var accountIds : List<String>){
    companion object {
        const val URL = "user/info"
        const val METHOD = "GET"
    }
}
