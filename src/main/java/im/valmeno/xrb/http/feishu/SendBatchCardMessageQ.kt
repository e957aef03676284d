/*
 * Serializable request pairing a tenant key list with one card string; companion constants give
 * its endpoint.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class SendBatchCardMessageQ(
    val tenantKeys: List<String>,
    val cardStructJson: String
) {
    companion object {
        const val URL = "feishu/bot/batch/card_message"
        const val METHOD = "POST"
        const val TENANT_KEY = "tenantKey"
    }
}
