/*
 * Hands group-delete messages, with their nullable string, to KanbanGroupConverter.onGroupDelete
 * and returns that call's Boolean result.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.KanbanGroupConverter
import im.valmeno.xrb.msg.mo.user.GroupDeleteMO

internal class GroupDeleteHandler(private val converter: KanbanGroupConverter) : (String?, GroupDeleteMO) -> Boolean {
    override fun invoke(p1: String?, p2: GroupDeleteMO) = converter.onGroupDelete(p1, p2)
}
