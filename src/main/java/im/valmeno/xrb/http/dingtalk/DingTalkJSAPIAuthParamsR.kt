/*
 * Serializable holder for JS API authorization values: agent and corp IDs, timestamp, nonce,
 * signature and type.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
data class DingTalkJSAPIAuthParamsR(
    val agentId: String,
    val corpId: String,
    val timeStamp: Long,
    val nonceStr: String,
    val signature: String,
    val type: Int,
)
