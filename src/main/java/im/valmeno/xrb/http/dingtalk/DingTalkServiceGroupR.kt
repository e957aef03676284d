/*
 * Serializable response with three required non-null strings: corpId, goodsCode and token.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
data class DingTalkServiceGroupR(
    val corpId: String,
    val goodsCode: String,
    val token: String,
)
