/*
 * Adapts block, which takes a KanbanLabelDeleteMO, to the generic (String, AbstractBody) ->
 * Boolean shape; the cast in invokeLabelDelete throws ClassCastException on a mismatched body.
 */
package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KanbanLabelDeleteMO

class BoardLabelDeleteDispatcher(private val block: (String, KanbanLabelDeleteMO) -> kotlin.Boolean) :
    (String, AbstractBody) -> kotlin.Boolean {
    fun invokeLabelDelete(boardId: String, body: AbstractBody) = block(boardId, body as KanbanLabelDeleteMO)

    override fun invoke(boardId: String, body: AbstractBody) = invokeLabelDelete(boardId, body)
}
