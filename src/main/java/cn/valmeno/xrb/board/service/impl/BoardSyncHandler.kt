/*
 * Forwards its id string and KanbanSyncMO to BoardConverter.handleKanbanSync, giving that call the
 * function type BoardSyncDispatcher expects.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.BoardConverter
import im.valmeno.xrb.msg.mo.kanban.KanbanSyncMO

internal class BoardSyncHandler(private val converter: BoardConverter) : (String, KanbanSyncMO) -> Boolean {
    fun invokeSync(boardId: String, mo: KanbanSyncMO) = converter.handleKanbanSync(boardId, mo)

    override fun invoke(boardId: String, mo: KanbanSyncMO) = invokeSync(boardId, mo)
}
