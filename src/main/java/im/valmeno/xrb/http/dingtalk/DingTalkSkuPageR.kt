/*
 * Serializable response that holds the SKU page as one string field.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
data class DingTalkSkuPageR(
    val skuPage: String
)
