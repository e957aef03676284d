/*
 * Serializable socket action request; its companion gives the relative URL and POST verb for
 * sending it.
 */
package im.valmeno.xrb.http

import kotlinx.serialization.Serializable

@Serializable
data class SocketActionQ(
    var localId: String,
    var service: String,
    var cmd: Int,
    var body: String?,
    var base64Body: String?,
    var delay: Int?
) {
    companion object {
        const val URL = "socket/action"
        const val METHOD = "POST"
    }
}
