/*
 * Serializable request body holding a device token, sent by PUT to the log-off path.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserLogoffQ(var deviceToken: String) {
    companion object {
        const val URL = "user/logoff"
        const val METHOD = "PUT"
    }
}
