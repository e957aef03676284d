/*
 * Serializable version notice with required content text and optional image, title and two
 * buttons, all defaulting to null.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class VersionInfo(
    var img: String? = null,
    var title: String? = null,
    var content: String,
    var buttonFirst: Button? = null,
    var buttonSecond: Button? = null,
)
