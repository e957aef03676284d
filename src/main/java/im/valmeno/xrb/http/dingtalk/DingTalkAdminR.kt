/*
 * Serializable wrapper around one list of ListAdmin entries, under key "list".
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
data class DingTalkAdminR(
    val list: List<ListAdmin>
)
