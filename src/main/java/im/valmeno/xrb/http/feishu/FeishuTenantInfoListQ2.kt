/*
 * Serializable query with a required page plus nullable tenant key, name, display id and min/max
 * numbers.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class FeishuTenantInfoListQ2(
    val page: Int,
    val tenantKey: String?,
    val tenantName: String?,
    val displayId: String?,
    val maxNumber: Long?,
    val minNumber: Long?,
)
