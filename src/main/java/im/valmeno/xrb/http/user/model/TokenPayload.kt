/*
 * Serializable token payload of aid, device, deviceType and exp; missing fields decode to empty
 * strings, or to -1 for exp.
 */
package im.valmeno.xrb.http.user.model

import kotlinx.serialization.Serializable

@Serializable
data class TokenPayload(
    var aid: String = "",
    var device: String = "",
    var deviceType: String = "",
    var exp: Long = -1
)
