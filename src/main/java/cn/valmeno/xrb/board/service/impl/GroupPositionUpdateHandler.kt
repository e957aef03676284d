/*
 * Makes KanbanGroupConverter's group position update callable as a plain function that returns
 * exactly the Boolean onGroupPositionUpdate produces.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.KanbanGroupConverter
import im.valmeno.xrb.msg.mo.user.GroupPositionUpdateMO

internal class GroupPositionUpdateHandler(private val converter: KanbanGroupConverter) : (String?, GroupPositionUpdateMO) -> Boolean {
    override fun invoke(p1: String?, p2: GroupPositionUpdateMO) = converter.onGroupPositionUpdate(p1, p2)
}
