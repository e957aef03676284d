/*
 * Serializable invite code with string start and expiry times, actions and name; description may
 * be omitted and then decodes as null.
 */
package im.valmeno.xrb.http.operation.model

import kotlinx.serialization.Serializable

@Serializable
data class MultiFunctionInviteCode(
    val startTime: String,
    val expiredTime: String,
    val actions: List<InviteAction>,
    val name: String,
    val description: String? = null,
)
