/*
 * Lets a UserKanbanConverter fill the (String?, StarKanbanMoveUpdateMO) -> Boolean slot that
 * UserStarKanbanMoveDispatcher takes; the sender id may be null and the result passes through
 * unchanged.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.UserKanbanConverter

import im.valmeno.xrb.msg.mo.kanban.StarKanbanMoveUpdateMO


/**
 * Bound two-argument reference to UserKanbanConverter.handleStarKanbanMoveUpdateMO.
 */
internal class UserStarKanbanMoveHandler(private val receiver: UserKanbanConverter) : Function2<String?, StarKanbanMoveUpdateMO, Boolean> {
    override fun invoke(senderId: String?, update: StarKanbanMoveUpdateMO): Boolean {
        return receiver.handleStarKanbanMoveUpdateMO(senderId, update)
    }
}
