/*
 * Binds a BoardConverter so that calling this object as a (String, KanbanDescUpdateMO) -> Boolean
 * runs handleKanbanDescUpdate with the same two arguments.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.BoardConverter
import im.valmeno.xrb.msg.mo.kanban.KanbanDescUpdateMO

internal class BoardDescUpdateHandler(private val converter: BoardConverter) : (String, KanbanDescUpdateMO) -> Boolean {
    fun invokeDescUpdate(boardId: String, mo: KanbanDescUpdateMO) = converter.handleKanbanDescUpdate(boardId, mo)

    override fun invoke(boardId: String, mo: KanbanDescUpdateMO) = invokeDescUpdate(boardId, mo)
}
