/*
 * Calls BoardConverter.handleKanbanRestore with the same id and KanbanRestoreMO whenever invoked,
 * giving that call the function type BoardRestoreDispatcher takes as block.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.BoardConverter
import im.valmeno.xrb.msg.mo.kanban.KanbanRestoreMO

internal class BoardRestoreHandler(private val converter: BoardConverter) : (String, KanbanRestoreMO) -> Boolean {
    fun invokeRestore(boardId: String, mo: KanbanRestoreMO) = converter.handleKanbanRestore(boardId, mo)

    override fun invoke(boardId: String, mo: KanbanRestoreMO) = invokeRestore(boardId, mo)
}
