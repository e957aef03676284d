/*
 * Casts the AbstractBody to KanbanNameUpdateMO and calls block with the unchanged id string,
 * returning its Boolean; the cast throws ClassCastException for other bodies.
 */
package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KanbanNameUpdateMO

class BoardNameUpdateDispatcher(private val block: (String, KanbanNameUpdateMO) -> kotlin.Boolean) :
    (String, AbstractBody) -> kotlin.Boolean {
    fun invokeNameUpdate(boardId: String, body: AbstractBody) = block(boardId, body as KanbanNameUpdateMO)

    override fun invoke(boardId: String, body: AbstractBody) = invokeNameUpdate(boardId, body)
}
