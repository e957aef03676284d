/*
 * Serializable reply to a socket action, carrying just an id.
 */
package im.valmeno.xrb.http

import kotlinx.serialization.Serializable

@Serializable
data class SocketActionR(
    var id: String
)
