/*
 * Serializable message body for deleting a kanban label; an omitted labelName decodes as an empty
 * string.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

/**
 * 删除标签
 */
@Serializable
data class KanbanLabelDeleteMO(
    val id: String,          // 看板id
    val labelId: String,      // 标签分组id
    val labelName: String?="",
) : AbstractBody() {
    /**
     * Numbered after the create body's 2005.
     */
    companion object {
        const val CMD = 2006
        const val VER = 1
    }
}
