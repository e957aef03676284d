/*
 * Serializable search request carrying one keyword, with constants naming the user/search path and
 * GET method.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserSearchQ(
    val keyword:String
){
    companion object {
        const val URL = "user/search"
        const val METHOD = "GET"
    }
}
