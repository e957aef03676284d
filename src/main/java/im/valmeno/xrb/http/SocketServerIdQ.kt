/*
 * Serializable socket service id query with deviceId and size, sent by GET to its relative URL.
 */
package im.valmeno.xrb.http

import kotlinx.serialization.Serializable

@Serializable
data class SocketServerIdQ(
    var deviceId: String,
    var size: Int
) {
    companion object {
        const val URL = "socket/service/id"
        const val METHOD = "GET"
    }
}
