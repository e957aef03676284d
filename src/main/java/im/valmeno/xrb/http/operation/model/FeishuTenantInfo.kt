/*
 * Serializable tenant record; only tenant_key is required, and other fields default to null or
 * zero when missing.
 */
package im.valmeno.xrb.http.operation.model

import kotlinx.serialization.Serializable

@Serializable
data class FeishuTenantInfo(
    val tenant_key: String,
    val info: Info? = null,
    val status: Int = 0,
    val memberCount: Long = 0,
    val firstUseTime: Long = 0,
)
