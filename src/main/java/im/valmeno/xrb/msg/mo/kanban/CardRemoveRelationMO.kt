/*
 * Serializable body, extending AbstractBody, for a relation removed from a card: kanban, card and
 * relation ids plus the relation's type and name, with fixed constants CMD and VER.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

/**
 * 卡片删除关联
 */
@Serializable
data class CardRemoveRelationMO(
    val kanbanId: String,
    val cardId: String,
    val relationId: String,
    val relationType: String,
    val relationName: String,
) : AbstractBody() {
    companion object {
        const val CMD = 2224
        const val VER = 1
    }
}
