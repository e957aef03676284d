/*
 * Serializable response carrying a list of invite code info entries and a hasMore flag.
 */
package im.valmeno.xrb.http.operation

import im.valmeno.xrb.http.operation.model.MultiFunctionInviteCodeInfo
import kotlinx.serialization.Serializable

@Serializable
data class MultiFunctionInviteCodeListR(
    val resultList: List<MultiFunctionInviteCodeInfo>,
    val hasMore: Boolean
)
