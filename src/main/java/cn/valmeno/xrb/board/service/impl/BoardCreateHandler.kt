/*
 * Wraps BoardConverter.handleKanbanCreate as a (String, KanbanCreateMO) -> Boolean whose type fits
 * BoardCreateDispatcher's handler; invoke returns the converter's result unchanged.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.BoardConverter
import im.valmeno.xrb.msg.mo.kanban.KanbanCreateMO

internal class BoardCreateHandler(private val converter: BoardConverter) : (String, KanbanCreateMO) -> Boolean {
    fun invokeCreate(boardId: String, mo: KanbanCreateMO) = converter.handleKanbanCreate(boardId, mo)

    override fun invoke(boardId: String, mo: KanbanCreateMO) = invokeCreate(boardId, mo)
}
