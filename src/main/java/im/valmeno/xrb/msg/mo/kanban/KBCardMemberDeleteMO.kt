/*
 * Serializable AbstractBody with the same four fields as KBCardMemberAddMO but its own CMD value.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class KBCardMemberDeleteMO(
    val kanbanId: String,
    val id: String,
    val name: String,
    val accountId: String
) : AbstractBody() {
    companion object {
        /**
         * One above KBCardMemberAddMO.CMD (2210), while VER stays the same.
         */
        const val CMD = 2211
        const val VER = 1
    }
}
