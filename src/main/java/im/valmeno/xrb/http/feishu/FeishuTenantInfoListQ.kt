/*
 * Serializable request holding a page number; its companion holds the endpoint path and GET
 * method.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class FeishuTenantInfoListQ(
    val page: Int
) {
    companion object {
        const val URL = "feishu/tenant/info/list"

        const val METHOD = "GET"
    }
}
