/*
 * Holds the same serializable fields as MultiFunctionInviteCode plus a String id; an omitted
 * description decodes as null.
 */
package im.valmeno.xrb.http.operation.model

import kotlinx.serialization.Serializable

@Serializable
data class MultiFunctionInviteCodeInfo(
    val id: String,
    val startTime: String,
    val expiredTime: String,
    val actions: List<InviteAction>,
    val name: String,
    val description: String? = null,
)
