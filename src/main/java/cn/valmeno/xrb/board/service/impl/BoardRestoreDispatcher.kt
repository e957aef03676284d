/*
 * Narrows the body to KanbanRestoreMO and passes it with the id to block, returning block's
 * Boolean; mismatched bodies throw ClassCastException at the cast.
 */
package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KanbanRestoreMO

class BoardRestoreDispatcher(private val block: (String, KanbanRestoreMO) -> kotlin.Boolean) :
    (String, AbstractBody) -> kotlin.Boolean {
    fun invokeRestore(boardId: String, body: AbstractBody) = block(boardId, body as KanbanRestoreMO)

    override fun invoke(boardId: String, body: AbstractBody) = invokeRestore(boardId, body)
}
