/*
 * Serializable AbstractBody subclass carrying an id and a name, with CMD and VER constants in its
 * companion object.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

/**
 * As a data class, two instances are equal only when both id and name match.
 */
@Serializable
data class KanbanTrashDeleteMO(
    /**
     * 看板id
     */
    val id: String,
    /**
     * 删除的回收站的单据
     */
    val name: String
) : AbstractBody() {

    companion object {
        const val CMD = 2022
        const val VER = 1
    }
}
