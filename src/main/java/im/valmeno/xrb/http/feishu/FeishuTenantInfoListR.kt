/*
 * Serializable result pairing a list of FeishuTenantInfo entries with a Long total.
 */
package im.valmeno.xrb.http.feishu

import im.valmeno.xrb.http.operation.model.FeishuTenantInfo
import kotlinx.serialization.Serializable

@Serializable
data class FeishuTenantInfoListR(
    val list: List<FeishuTenantInfo>,
    val total: Long
)
