/*
 * Forwards the id and the body, cast to KanbanDeleteMO, to block and returns its Boolean; a body
 * of another class fails the cast with ClassCastException.
 */
package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KanbanDeleteMO

class BoardDeleteDispatcher(private val block: (String, KanbanDeleteMO) -> kotlin.Boolean) :
    (String, AbstractBody) -> kotlin.Boolean {
    fun invokeDelete(boardId: String, body: AbstractBody) = block(boardId, body as KanbanDeleteMO)

    override fun invoke(boardId: String, body: AbstractBody) = invokeDelete(boardId, body)
}
