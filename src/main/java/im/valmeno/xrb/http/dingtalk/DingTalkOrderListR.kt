/*
 * Serializable response wrapper holding a list of DingTalkOrderList entries.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
data class DingTalkOrderListR(
    val list: List<DingTalkOrderList>
)
