/*
 * Serializable AbstractBody with four required, non-null strings: kanbanId, id, name and
 * accountId.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class KBCardMemberAddMO(
    val kanbanId: String,
    val id: String,
    val name: String,
    val accountId: String
) : AbstractBody() {
    companion object {
        /**
         * A compile-time constant, read from the class without an instance.
         */
        const val CMD = 2210
        const val VER = 1
    }
}
