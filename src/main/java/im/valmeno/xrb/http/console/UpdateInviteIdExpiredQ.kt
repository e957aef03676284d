/*
 * Serializable body for a request that sets an invite's expiry time, with the request's relative
 * path and HTTP method kept as constants in its companion.
 */
package im.valmeno.xrb.http.console

import kotlinx.serialization.Serializable

@Serializable
data class UpdateInviteIdExpiredQ(val inviteId: String, val expiredTime: String) {
    companion object {
        const val URL = "console/kanban/invite/expired"
        const val METHOD = "PUT"
    }
}
