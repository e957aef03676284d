package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.user.GroupMoveKanbanMO

/**
 * Adapts a handler for [GroupMoveKanbanMO] to any [AbstractBody] by casting the body.
 */
class GroupMoveKanbanDispatcher(
        private val handler: (String?, GroupMoveKanbanMO) -> Boolean
) : (String?, AbstractBody) -> Boolean {

    /**
     * Dispatch must match the body type, or a mismatched body throws ClassCastException at this
     * cast.
     */
    override fun invoke(p1: String?, p2: AbstractBody) = handler.invoke(p1, p2 as GroupMoveKanbanMO)

}
