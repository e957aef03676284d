/*
 * Response body; both fields lack defaults, so decoding fails if either is absent.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class FeiShuInfoR(
    val appId: String,
    val onlineServiceUrl: String
)
