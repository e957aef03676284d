/*
 * Serializable message body for adding a label to a kanban, holding the label group id, a required
 * color and an optional name.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

/**
 * 添加标签
 */
@Serializable
data class KanbanLabelCreateMO(
    val id: String,          // 看板id
    val labelId: String,     // 标签分组id
    val labelColor: Long,    // 标签的颜色值
    val labelName: String? = null,   // 标签的名字
) : AbstractBody() {
    /**
     * Class-level constants, shared by every instance and not serialized.
     */
    companion object {
        const val CMD = 2005
        const val VER = 1
    }
}
