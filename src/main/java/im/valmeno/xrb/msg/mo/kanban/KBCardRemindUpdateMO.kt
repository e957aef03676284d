/*
 * Serializable body that sets a card's alert time, in minutes, within a kanban.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

// 告警设置
@Serializable
data class KBCardRemindUpdateMO(
    val kanbanId: String, // 看板ID
    val id: String, // 卡片ID
    val remindMinutes: Long, // 告警时间(分钟)
) : AbstractBody() {
    /**
     * Command and version tags for this body, readable without an instance.
     */
    companion object {
        const val CMD = 2221
        const val VER = 1
    }
}
