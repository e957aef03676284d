/*
 * Binds a BoardConverter and, as a (String, KanbanTrashDeleteMO) -> Boolean matching
 * BoardTrashDeleteDispatcher's block, passes both arguments to handleKanbanTrashDelete and returns
 * its result.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.BoardConverter
import im.valmeno.xrb.msg.mo.kanban.KanbanTrashDeleteMO

internal class BoardTrashDeleteHandler(private val converter: BoardConverter) : (String, KanbanTrashDeleteMO) -> Boolean {
    fun invokeTrashDelete(boardId: String, mo: KanbanTrashDeleteMO) = converter.handleKanbanTrashDelete(boardId, mo)

    override fun invoke(boardId: String, mo: KanbanTrashDeleteMO) = invokeTrashDelete(boardId, mo)
}
