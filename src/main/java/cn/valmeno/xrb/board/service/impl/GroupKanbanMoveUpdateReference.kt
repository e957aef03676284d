package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.UserKanbanConverter

import im.valmeno.xrb.msg.mo.kanban.GroupKanbanMoveUpdateMO

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound two-argument reference to UserKanbanConverter.handleGroupKanbanMoveUpdateMO; the name and
 * signature strings must match that method exactly, since they identify it for reflection and
 * equality.
 */
internal class GroupKanbanMoveUpdateReference(converter: UserKanbanConverter) :
    FunctionReferenceImpl(
        2,
        converter,
        UserKanbanConverter::class.java,
        "handleGroupKanbanMoveUpdateMO",
        "handleGroupKanbanMoveUpdateMO(Ljava/lang/String;Lim/valmeno/xrb/msg/mo/kanban/GroupKanbanMoveUpdateMO;)Z",
        0
    ), Function2<String?, GroupKanbanMoveUpdateMO, Boolean> {
    override fun invoke(senderId: String?, update: GroupKanbanMoveUpdateMO): Boolean {
        return (receiver as UserKanbanConverter).handleGroupKanbanMoveUpdateMO(senderId, update)
    }
}
