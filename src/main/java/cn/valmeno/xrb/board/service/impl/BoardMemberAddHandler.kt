/*
 * Wraps BoardConverter as a (String, KanbanMemberAddMO) -> Boolean function, the block type
 * BoardMemberAddDispatcher accepts.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.BoardConverter
import im.valmeno.xrb.msg.mo.kanban.KanbanMemberAddMO

internal class BoardMemberAddHandler(private val converter: BoardConverter) : (String, KanbanMemberAddMO) -> Boolean {
    /**
     * The converter's Boolean is returned unchanged.
     */
    override fun invoke(boardId: String, mo: KanbanMemberAddMO) = converter.handleKanbanMemberAdd(boardId, mo)
}
