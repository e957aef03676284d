/*
 * Serializable message body for changing a kanban label; labelColor is required on decode even
 * when labelName is the field being changed.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

/**
 * 修改标签
 */
@Serializable
data class KanbanLabelUpdateMO(
    val id: String,          // 看板id
    val labelId: String,      // 标签分组id
    val labelName: String? = null,
    val labelColor: Long,     // 标签的颜色值
) : AbstractBody() {
    /**
     * Follows create's 2005 and delete's 2006.
     */
    companion object {
        const val CMD = 2007
        const val VER = 1
    }
}
