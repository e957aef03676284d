/*
 * Serializable request record whose companion fixes the GET method and the apns path for the call.
 */
package im.valmeno.xrb.http

import kotlinx.serialization.Serializable

@Serializable
data class ApnsQ(
    var localId: String,
    var service: String,
    var cmd: Int,
    var body: String,
) {
    companion object {
        const val METHOD = "GET"
        const val URL = "apns"
    }
}
