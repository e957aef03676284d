/*
 * Lets a handler typed for KanbanMemberAddMO be called through a (String, AbstractBody) -> Boolean
 * function by casting the body down first.
 */
package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KanbanMemberAddMO

class BoardMemberAddDispatcher(private val block: (String, KanbanMemberAddMO) -> kotlin.Boolean) :
    (String, AbstractBody) -> kotlin.Boolean {
    /**
     * A non-KanbanMemberAddMO body throws ClassCastException here; block's Boolean is returned
     * unchanged.
     */
    fun invokeMemberAdd(boardId: String, body: AbstractBody) = block(boardId, body as KanbanMemberAddMO)

    /**
     * Function-style calls go through invokeMemberAdd, so both entry points share the same cast.
     */
    override fun invoke(boardId: String, body: AbstractBody) = invokeMemberAdd(boardId, body)
}
