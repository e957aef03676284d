/*
 * Exposes BoardConverter.handleKanbanBlockadeUpdate as a (String, KanbanBlockadeMO) -> Boolean,
 * the type BoardBlockadeDispatcher takes; both arguments pass through unchanged.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.BoardConverter
import im.valmeno.xrb.msg.mo.kanban.KanbanBlockadeMO

internal class BoardBlockadeHandler(private val converter: BoardConverter) : (String, KanbanBlockadeMO) -> Boolean {
    fun invokeBlockade(boardId: String, mo: KanbanBlockadeMO) = converter.handleKanbanBlockadeUpdate(boardId, mo)

    override fun invoke(boardId: String, mo: KanbanBlockadeMO) = invokeBlockade(boardId, mo)
}
