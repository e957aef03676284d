/*
 * Serializable response that holds only the string id returned after creating an invite code.
 */
package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

@Serializable
data class MultiFunctionInviteCodeCreateR(
    val id: String
)
