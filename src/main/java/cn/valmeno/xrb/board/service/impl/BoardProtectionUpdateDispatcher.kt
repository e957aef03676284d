/*
 * Lets block, which accepts only KanbanProtectionUpdateMO, be used as a (String, AbstractBody) ->
 * Boolean; invokeProtectionUpdate does the cast, which throws ClassCastException on any other
 * body.
 */
package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KanbanProtectionUpdateMO

class BoardProtectionUpdateDispatcher(private val block: (String, KanbanProtectionUpdateMO) -> kotlin.Boolean) :
    (String, AbstractBody) -> kotlin.Boolean {
    fun invokeProtectionUpdate(boardId: String, body: AbstractBody) = block(boardId, body as KanbanProtectionUpdateMO)

    override fun invoke(boardId: String, body: AbstractBody) = invokeProtectionUpdate(boardId, body)
}
