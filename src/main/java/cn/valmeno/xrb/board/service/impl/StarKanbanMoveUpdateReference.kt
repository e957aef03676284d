package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.UserKanbanConverter

import im.valmeno.xrb.msg.mo.kanban.StarKanbanMoveUpdateMO

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound two-argument reference to UserKanbanConverter.handleStarKanbanMoveUpdateMO; the name and
 * signature strings must match that method exactly, since they identify it for reflection and
 * equality.
 */
internal class StarKanbanMoveUpdateReference(converter: UserKanbanConverter) :
    FunctionReferenceImpl(
        2,
        converter,
        UserKanbanConverter::class.java,
        "handleStarKanbanMoveUpdateMO",
        "handleStarKanbanMoveUpdateMO(Ljava/lang/String;Lim/valmeno/xrb/msg/mo/kanban/StarKanbanMoveUpdateMO;)Z",
        0
    ), Function2<String?, StarKanbanMoveUpdateMO, Boolean> {
    override fun invoke(senderId: String?, update: StarKanbanMoveUpdateMO): Boolean {
        return (receiver as UserKanbanConverter).handleStarKanbanMoveUpdateMO(senderId, update)
    }
}
