/*
 * Serializable message body for a kanban activity event; every field has a default, so it can be
 * built with no arguments.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class KBActivityKanbanCreateMO(
    // 看板事件id
    val id: String = "",
    // 操作人id
    var accountId: String = "",
    // 看板id
    var kanbanId: String = "",
    // 操作方式
    var operation: Int = -1,
    // 参数
    var param: List<String> = emptyList(),
) : AbstractBody() {

    companion object {
        /**
         * Command code and version, read from the class without needing an instance.
         */
        const val CMD: Int = 0x962
        const val VER: Int = 1
    }
}
