/*
 * Passes the id string and the body, narrowed to KanbanMemberDeleteMO, on to block and returns its
 * Boolean; a body of any other type throws ClassCastException.
 */
package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KanbanMemberDeleteMO

class BoardMemberDeleteDispatcher(private val block: (String, KanbanMemberDeleteMO) -> kotlin.Boolean) :
    (String, AbstractBody) -> kotlin.Boolean {
    fun invokeMemberDelete(boardId: String, body: AbstractBody) = block(boardId, body as KanbanMemberDeleteMO)

    override fun invoke(boardId: String, body: AbstractBody) = invokeMemberDelete(boardId, body)
}
