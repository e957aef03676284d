/*
 * Serializable response to the kanban member-add request, carrying a list of strings.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
data class DingTalkKanbanMemberAddR(val list: List<String>)
