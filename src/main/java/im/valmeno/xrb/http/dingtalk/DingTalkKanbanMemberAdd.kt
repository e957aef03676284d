/*
 * Serializable, mutable record of a member's avatar, name and user ID.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
data class DingTalkKanbanMemberAdd(
    var avatar: String,
    var name: String,
    var userId: String
)
