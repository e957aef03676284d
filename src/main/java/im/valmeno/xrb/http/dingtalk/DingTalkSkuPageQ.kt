/*
 * Serializable request that carries a goods code; the companion constants pair it with the GET
 * path dingtalk/sku/page.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
data class DingTalkSkuPageQ(
    val goodsCode: String
) {
    companion object {
        const val URL = "dingtalk/sku/page"
        const val METHOD = "GET"
    }
}
