package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

/**
 * Decoding fails without userId or sysLevel; accountId may be absent or null.
 */
@Serializable
data class ListAdmin(
    val accountId: String? = null,
    val userId: String,
    val sysLevel: Long
)
