/*
 * Serializable AbstractBody payload naming the kanban card being deleted, by board id, card id and
 * card name.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

/**
 * 看板卡片-删除
 */
@Serializable
data class KBCardDeleteMO(
    val kanbanId: String,
    /** 卡片id */
    val id: String,
    /** 卡片名称 */
    val name: String
) : AbstractBody() {

    /**
     * Companion constants are not serialized with the body's fields.
     */
    companion object {
        const val CMD = 2216
        const val VER = 1
    }
}
