/*
 * Serializable record pairing an access token and badge count with an APS value.
 */
package im.valmeno.xrb.http

import kotlinx.serialization.Serializable

@Serializable
data class Apns(
    var accessToken: String,
    var badge: Int,
    var aps: APS,
)
