/*
 * Wraps BoardConverter.handleKanbanShareEnableUpdate as a (String, KanbanShareEnableUpdateMO) ->
 * Boolean that fits BoardShareEnableUpdateDispatcher's handler; invoke goes through
 * invokeShareEnableUpdate and returns whatever the converter returns.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.BoardConverter
import im.valmeno.xrb.msg.mo.kanban.KanbanShareEnableUpdateMO

internal class BoardShareEnableUpdateHandler(private val converter: BoardConverter) :
    (String, KanbanShareEnableUpdateMO) -> Boolean {
    fun invokeShareEnableUpdate(
        boardId: String,
        mo: KanbanShareEnableUpdateMO,
    ) = converter.handleKanbanShareEnableUpdate(boardId, mo)

    override fun invoke(boardId: String, mo: KanbanShareEnableUpdateMO) = invokeShareEnableUpdate(boardId, mo)
}
