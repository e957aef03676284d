/*
 * Serializable request with no fields; only its companion supplies the POST method and path.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
class UserUpdatePasswordCodeQ {
    companion object{
        const val METHOD ="POST"
        const val URL = "user/update/password/code"
    }
}
