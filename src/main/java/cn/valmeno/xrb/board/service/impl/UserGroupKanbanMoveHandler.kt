/*
 * Lets a UserKanbanConverter fill the (String?, GroupKanbanMoveUpdateMO) -> Boolean slot that
 * UserGroupKanbanMoveDispatcher takes; the sender id may be null and the result passes through
 * unchanged.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.UserKanbanConverter

import im.valmeno.xrb.msg.mo.kanban.GroupKanbanMoveUpdateMO


/**
 * Bound two-argument reference to UserKanbanConverter.handleGroupKanbanMoveUpdateMO.
 */
internal class UserGroupKanbanMoveHandler(private val receiver: UserKanbanConverter) : Function2<String?, GroupKanbanMoveUpdateMO, Boolean> {
    override fun invoke(senderId: String?, update: GroupKanbanMoveUpdateMO): Boolean {
        return receiver.handleGroupKanbanMoveUpdateMO(senderId, update)
    }
}
