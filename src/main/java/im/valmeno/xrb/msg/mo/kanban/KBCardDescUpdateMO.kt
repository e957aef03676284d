/*
 * Serializable AbstractBody payload carrying a kanban card's replacement description, along with
 * its board id and card id.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

/**
 * 看板卡片-修改描述
 */
@Serializable
data class KBCardDescUpdateMO(
    val kanbanId: String,
    /** 卡片id */
    val id: String,
    /** 卡片描述 */
    val describe: String
) : AbstractBody() {

    /**
     * As with the other card bodies, these constants live outside the serialized fields.
     */
    companion object {
        const val CMD = 2202
        const val VER = 1
    }
}
