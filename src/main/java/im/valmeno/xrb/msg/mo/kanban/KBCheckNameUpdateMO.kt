package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class KBCheckNameUpdateMO(val kanbanId: String, val cardId: String, val todoId: String,

    val id: String, val name: String,

    val members: List<CheckMember> = emptyList(),
    val gmtDeadlines: List<CheckGmtDeadline> = emptyList(),

    ): AbstractBody() {
    companion object {
        const val CMD = 2305
        const val VER = 1
    }

}
