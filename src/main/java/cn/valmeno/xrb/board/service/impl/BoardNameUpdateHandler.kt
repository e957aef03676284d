/*
 * Wraps BoardConverter as a (String, KanbanNameUpdateMO) -> Boolean function, the block type
 * BoardNameUpdateDispatcher accepts.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.BoardConverter
import im.valmeno.xrb.msg.mo.kanban.KanbanNameUpdateMO

internal class BoardNameUpdateHandler(private val converter: BoardConverter) : (String, KanbanNameUpdateMO) -> Boolean {
    /**
     * The converter's Boolean is returned unchanged.
     */
    override fun invoke(boardId: String, mo: KanbanNameUpdateMO) = converter.handleKanbanNameUpdate(boardId, mo)
}
