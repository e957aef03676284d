/*
 * Adapts block, typed for KanbanTrashDeleteMO, to (String, AbstractBody) -> Boolean:
 * invokeTrashDelete casts and forwards, and a body of another class throws ClassCastException.
 */
package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KanbanTrashDeleteMO

class BoardTrashDeleteDispatcher(private val block: (String, KanbanTrashDeleteMO) -> kotlin.Boolean) :
    (String, AbstractBody) -> kotlin.Boolean {
    fun invokeTrashDelete(boardId: String, body: AbstractBody) = block(boardId, body as KanbanTrashDeleteMO)

    override fun invoke(boardId: String, body: AbstractBody) = invokeTrashDelete(boardId, body)
}
