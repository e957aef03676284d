/*
 * Wraps BoardConverter as a (String, KanbanLabelCreateMO) -> Boolean function, the block type
 * BoardLabelCreateDispatcher accepts.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.BoardConverter
import im.valmeno.xrb.msg.mo.kanban.KanbanLabelCreateMO

internal class BoardLabelCreateHandler(private val converter: BoardConverter) : (String, KanbanLabelCreateMO) -> Boolean {
    /**
     * The converter's Boolean is returned unchanged.
     */
    override fun invoke(boardId: String, mo: KanbanLabelCreateMO) = converter.handleKanbanLabelCreate(boardId, mo)
}
