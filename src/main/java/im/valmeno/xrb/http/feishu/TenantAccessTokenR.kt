/*
 * Serializable response holding the tenant access token string.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class TenantAccessTokenR(
    val tenantAccessToken: String,
)
