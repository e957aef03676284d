/*
 * Serializable response whose required inviteId field has no default value.
 */
package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

@Serializable
data class AppInviteIdR (
    /**
     * 邀请id
     */
    val inviteId: String,
)
