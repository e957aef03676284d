/*
 * Per-platform link set: a default url plus Android, iOS and PC variants.
 */
package im.valmeno.xrb.http.feishu.card

import kotlinx.serialization.Serializable

@Serializable
data class MultiUrl(
    val url: String,
    val android_url: String,
    val ios_url: String,
    val pc_url: String,
)
