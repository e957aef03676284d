/*
 * Request for a GET to the tenant info path; tenantKey defaults to null.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class FeishuTenantInfoQ(val tenantKey: String? = null) {
    companion object {
        const val METHOD = "GET"
        const val URL = "feishu/tenant/info"
    }
}
