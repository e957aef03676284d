/*
 * Consume reply; actions is null when the decoded payload omits its actions field.
 */
package im.valmeno.xrb.http.operation

import im.valmeno.xrb.http.operation.model.InviteAction
import kotlinx.serialization.Serializable

@Serializable
data class ConsumeMultiFunctionInviteCodeR(
    val id: String,
    val actions: List<InviteAction>? = null
)
