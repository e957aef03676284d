/*
 * Wraps KanbanGroupConverter's group-creation call as a function value, passing the nullable
 * string and the message straight to onGroupCreate.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.KanbanGroupConverter
import im.valmeno.xrb.msg.mo.user.GroupCreateMO

internal class GroupCreateHandler(private val converter: KanbanGroupConverter) : (String?, GroupCreateMO) -> Boolean {
    override fun invoke(p1: String?, p2: GroupCreateMO) = converter.onGroupCreate(p1, p2)
}
