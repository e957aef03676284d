/*
 * Supplies BoardArchivedUpdateDispatcher's typed function, handing each archived-update message to
 * BoardConverter.handleKanbanArchivedUpdate and returning its Boolean.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.BoardConverter
import im.valmeno.xrb.msg.mo.kanban.KanbanArchivedUpdateMO

internal class BoardArchivedUpdateHandler(private val converter: BoardConverter) : (String, KanbanArchivedUpdateMO) -> Boolean {
    override fun invoke(boardId: String, mo: KanbanArchivedUpdateMO) = converter.handleKanbanArchivedUpdate(boardId, mo)
}
