/*
 * Serializable AbstractBody payload carrying a kanban card's new and previous deadline timestamps,
 * along with its card id, name and board id.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

/**
 * 看板卡片-修改截止日期
 */
@Serializable
data class KBCardDeadlineUpdateMO(
    val kanbanId: String,
    /** 卡片id */
    val id: String,
    /** 更新后的截止日期时间戳 */
    val gmtDeadline: Long,
    /** 旧的截止日期时间戳 */
    val oldGmtDeadline: Long,
    /** 卡片名称 */
    val name: String
) : AbstractBody() {

    companion object {
        /**
         * Compile-time constant, so it can be read without building an instance.
         */
        const val CMD = 2204
        const val VER = 1
    }
}
