/*
 * Wraps BoardConverter as a (String, KanbanProtectionUpdateMO) -> Boolean function, the block type
 * BoardProtectionUpdateDispatcher accepts.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.BoardConverter
import im.valmeno.xrb.msg.mo.kanban.KanbanProtectionUpdateMO

internal class BoardProtectionUpdateHandler(private val converter: BoardConverter) : (String, KanbanProtectionUpdateMO) -> Boolean {
    /**
     * The converter's Boolean is returned unchanged, with no extra checks.
     */
    override fun invoke(boardId: String, mo: KanbanProtectionUpdateMO) = converter.handleKanbanProtectionUpdate(boardId, mo)
}
