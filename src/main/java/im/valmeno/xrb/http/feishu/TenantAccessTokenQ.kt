/*
 * Serializable query carrying one tenant key, with constants for its endpoint path and method.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

/**
 * @param tenantKey 企业唯一标识。(tenantId)
 */
@Serializable
data class TenantAccessTokenQ(
    val tenantKey: String,
) {
    companion object {
        const val URL = "feishu/bot/tenant_access_token"
        const val METHOD = "GET"
        /**
         * Matches the tenantKey property name.
         */
        const val TENANT_KEY = "tenantKey"
    }
}
