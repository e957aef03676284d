/*
 * Serializable request carrying a tenant key, with companion constants giving the relative path
 * and GET method.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class FeiShuAppAdminQ(
    val tenantKey: String
) {
    companion object {
        const val URL = "feishu/app/admin/info"
        const val METHOD = "GET"
    }
}
