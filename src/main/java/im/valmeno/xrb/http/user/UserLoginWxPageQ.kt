/*
 * Serializable request for a GET to user/login/wx/page, carrying code, state and an optional
 * location.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserLoginWxPageQ(var code: String, var state: String, var location: String? = null) {
    companion object {
        const val METHOD = "GET"
        const val URL = "user/login/wx/page"
    }
}
