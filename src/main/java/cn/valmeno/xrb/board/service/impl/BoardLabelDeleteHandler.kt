/*
 * Wraps BoardConverter as a (String, KanbanLabelDeleteMO) -> Boolean function, the block type
 * BoardLabelDeleteDispatcher accepts.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.BoardConverter
import im.valmeno.xrb.msg.mo.kanban.KanbanLabelDeleteMO

internal class BoardLabelDeleteHandler(private val converter: BoardConverter) : (String, KanbanLabelDeleteMO) -> Boolean {
    /**
     * The converter's Boolean is returned unchanged.
     */
    override fun invoke(boardId: String, mo: KanbanLabelDeleteMO) = converter.handleKanbanLabelDelete(boardId, mo)
}
