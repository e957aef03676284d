/*
 * Serializable body that changes a card's status, carrying its kanban, id, a status code and a
 * name.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

/**
 * 修改卡片状态
 */
@Serializable
data class KBCardStatusUpdateMO(
    val kanbanId: String,
    val id: String,
    val status: Int,
    val name: String,
) : AbstractBody() {
    /**
     * Command and version tags, fixed for the class.
     */
    companion object {
        const val CMD = 2203
        const val VER = 1
    }
}
