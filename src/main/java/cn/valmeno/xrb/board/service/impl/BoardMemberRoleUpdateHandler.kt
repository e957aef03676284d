/*
 * Turns BoardConverter.handleKanbanMemberRoleUpdate into a (String, KanbanMemberRoleUpdateMO) ->
 * Boolean whose type fits BoardMemberRoleUpdateDispatcher; invoke forwards both arguments through
 * invokeMemberRoleUpdate and returns the converter's result.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.BoardConverter
import im.valmeno.xrb.msg.mo.kanban.KanbanMemberRoleUpdateMO

internal class BoardMemberRoleUpdateHandler(private val converter: BoardConverter) :
    (String, KanbanMemberRoleUpdateMO) -> Boolean {
    fun invokeMemberRoleUpdate(boardId: String, mo: KanbanMemberRoleUpdateMO) =
        converter.handleKanbanMemberRoleUpdate(boardId, mo)

    override fun invoke(boardId: String, mo: KanbanMemberRoleUpdateMO) = invokeMemberRoleUpdate(boardId, mo)
}
