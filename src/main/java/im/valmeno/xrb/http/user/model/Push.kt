/*
 * Serializable push notification content; no field has a default, so decoding requires all four,
 * including the custom string map.
 */
package im.valmeno.xrb.http.user.model

import kotlinx.serialization.Serializable

@Serializable
data class Push(
    var title: String,
    var body: String,
    var image: String,
    var custom: Map<String, String>
)
