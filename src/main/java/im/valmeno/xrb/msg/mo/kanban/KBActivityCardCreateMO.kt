/*
 * Serializable message body recording an activity on a kanban card; every field has a default, so
 * it can be constructed empty.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class KBActivityCardCreateMO(
    val id: String = "",
    var accountId: String = "",
    var kanbanId: String = "",
    var cardId: String = "",
    var operation: Int = -1, //操作类型，-1 表示未设置
    var param: List<String> = emptyList()
): AbstractBody() {
    /**
     * Held in the companion, so these constants stay out of the serialized fields.
     */
    companion object {
        const val CMD = 2401

        const val VER = 1
    }
}
