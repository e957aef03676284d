/*
 * Adapts KanbanGroupConverter.onGroupMoveKanban to a two-argument function type; both arguments go
 * through unchanged, so any validation rests with the converter.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.KanbanGroupConverter
import im.valmeno.xrb.msg.mo.user.GroupMoveKanbanMO

internal class GroupMoveKanbanHandler(private val converter: KanbanGroupConverter) : (String?, GroupMoveKanbanMO) -> Boolean {
    override fun invoke(p1: String?, p2: GroupMoveKanbanMO) = converter.onGroupMoveKanban(p1, p2)
}
