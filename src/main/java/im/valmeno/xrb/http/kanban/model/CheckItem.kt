/*
 * Serializable checklist item; every property has a default, so kotlinx decoding accepts input
 * that lacks any key.
 */
package im.valmeno.xrb.http.kanban.model

import im.valmeno.xrb.msg.mo.kanban.CheckGmtDeadline
import im.valmeno.xrb.msg.mo.kanban.CheckMember
import kotlinx.serialization.Serializable

@Serializable
data class CheckItem(
    var id: String = "",
    var name: String = "",
    var position: Long = -1,
    var status: Int = -1,
    // 负责人
    val members: List<CheckMember> = listOf(),
    val gmtDeadlines: List<CheckGmtDeadline> = listOf()
) {
    companion object {
        /**
         * Codes held in status; the default status of -1 equals neither of them.
         */
        const val NOT_COMPLETE = 0
        const val COMPLETE = 1
    }
}
