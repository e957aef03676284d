/*
 * Serializable PUT body that pairs a kanbanId with a minutes count for the console invite expired
 * endpoint.
 */
package im.valmeno.xrb.http.console

import kotlinx.serialization.Serializable

@Serializable
data class ConsoleInviteExpiredQ(
    val kanbanId: String,
    val minutes: Long
) {
    companion object {
        const val METHOD = "PUT"
        const val URL = "console/invite/expired"
    }
}
