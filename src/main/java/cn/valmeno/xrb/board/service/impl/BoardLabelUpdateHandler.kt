/*
 * Presents BoardConverter.handleKanbanLabelUpdate as a (String, KanbanLabelUpdateMO) -> Boolean,
 * matching what BoardLabelUpdateDispatcher takes; invoke goes through invokeLabelUpdate and passes
 * the result back.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.BoardConverter
import im.valmeno.xrb.msg.mo.kanban.KanbanLabelUpdateMO

internal class BoardLabelUpdateHandler(private val converter: BoardConverter) : (String, KanbanLabelUpdateMO) -> Boolean {
    fun invokeLabelUpdate(boardId: String, mo: KanbanLabelUpdateMO) = converter.handleKanbanLabelUpdate(boardId, mo)

    override fun invoke(boardId: String, mo: KanbanLabelUpdateMO) = invokeLabelUpdate(boardId, mo)
}
