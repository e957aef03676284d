package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.KanbanTodoConverter

import im.valmeno.xrb.msg.mo.kanban.KBCheckPositionUpdateMO

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound two-argument reference to KanbanTodoConverter.handleKBCheckPositionUpdateMO; the name and
 * signature strings must match that method exactly, since they identify it for reflection and
 * equality.
 */
internal class TodoCheckPositionUpdateReference(converter: KanbanTodoConverter) :
    FunctionReferenceImpl(
        2,
        converter,
        KanbanTodoConverter::class.java,
        "handleKBCheckPositionUpdateMO",
        "handleKBCheckPositionUpdateMO(Ljava/lang/String;Lim/valmeno/xrb/msg/mo/kanban/KBCheckPositionUpdateMO;)Z",
        0
    ), Function2<String?, KBCheckPositionUpdateMO, Boolean> {
    override fun invoke(senderId: String?, update: KBCheckPositionUpdateMO): Boolean {
        return (receiver as KanbanTodoConverter).handleKBCheckPositionUpdateMO(senderId, update)
    }
}
