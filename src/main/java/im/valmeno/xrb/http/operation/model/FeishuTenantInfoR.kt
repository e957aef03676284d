/*
 * Serializable tenant record with a name, a count defaulting to zero and a Long-to-Long map.
 */
package im.valmeno.xrb.http.operation.model

import kotlinx.serialization.Serializable

@Serializable
data class FeishuTenantInfoR(
    val tenantName: String,
    val activiteNumber: Long = 0,
    val map: Map<Long, Long>
)
