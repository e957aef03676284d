/*
 * Serializable pair of user IDs; staffId defaults to null when its key is missing during decoding.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
data class AtUserIdInfo(
    val dingtalkId: String,
    val staffId: String? = null
)
