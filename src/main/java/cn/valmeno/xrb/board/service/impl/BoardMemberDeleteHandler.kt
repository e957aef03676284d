/*
 * Wraps BoardConverter as a (String, KanbanMemberDeleteMO) -> Boolean function, the block type
 * BoardMemberDeleteDispatcher accepts.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.BoardConverter
import im.valmeno.xrb.msg.mo.kanban.KanbanMemberDeleteMO

internal class BoardMemberDeleteHandler(private val converter: BoardConverter) : (String, KanbanMemberDeleteMO) -> Boolean {
    /**
     * The converter's Boolean is returned unchanged.
     */
    override fun invoke(boardId: String, mo: KanbanMemberDeleteMO) = converter.handleKanbanMemberDelete(boardId, mo)
}
