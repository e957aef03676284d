package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

/**
 * 看版卡片Check项创建
 */
@Serializable
data class KBCheckCreateMO(
    val kanbanId: String,
    val cardId: String,
    val todoId: String,

    val id: String,
    val name: String,
    val position: Long,
    val members: List<CheckMember> = emptyList(),
    // 截止日期
    val gmtDeadlines: List<CheckGmtDeadline> = emptyList()
) : AbstractBody() {
    /**
     * Members and gmtDeadlines have empty-list defaults, so kotlinx.serialization can decode a
     * payload that omits either field.
     */
    companion object {
        // 看板-卡片-Check列表-创建
        const val CMD = 2304
        const val VER = 1
    }
}
