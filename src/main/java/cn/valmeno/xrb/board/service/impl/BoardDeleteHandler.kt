/*
 * Wraps BoardConverter as a (String, KanbanDeleteMO) -> Boolean function, the block type
 * BoardDeleteDispatcher accepts.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.BoardConverter
import im.valmeno.xrb.msg.mo.kanban.KanbanDeleteMO

internal class BoardDeleteHandler(private val converter: BoardConverter) : (String, KanbanDeleteMO) -> Boolean {
    /**
     * The converter's Boolean is returned unchanged.
     */
    override fun invoke(boardId: String, mo: KanbanDeleteMO) = converter.handleKanbanDelete(boardId, mo)
}
