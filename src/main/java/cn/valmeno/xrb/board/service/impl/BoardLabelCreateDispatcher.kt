/*
 * Casts the body to KanbanLabelCreateMO and calls block with it and the id string, returning
 * block's result; any other AbstractBody subtype throws ClassCastException.
 */
package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KanbanLabelCreateMO

class BoardLabelCreateDispatcher(private val block: (String, KanbanLabelCreateMO) -> kotlin.Boolean) :
    (String, AbstractBody) -> kotlin.Boolean {
    fun invokeLabelCreate(boardId: String, body: AbstractBody) = block(boardId, body as KanbanLabelCreateMO)

    override fun invoke(boardId: String, body: AbstractBody) = invokeLabelCreate(boardId, body)
}
