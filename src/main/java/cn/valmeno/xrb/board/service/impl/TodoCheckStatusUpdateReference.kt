package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.KanbanTodoConverter

import im.valmeno.xrb.msg.mo.kanban.KBCheckStatusUpdateMO

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound two-argument reference to KanbanTodoConverter.handleKBCheckStatusUpdateMO; the name and
 * signature strings must match that method exactly, since they identify it for reflection and
 * equality.
 */
internal class TodoCheckStatusUpdateReference(converter: KanbanTodoConverter) :
    FunctionReferenceImpl(
        2,
        converter,
        KanbanTodoConverter::class.java,
        "handleKBCheckStatusUpdateMO",
        "handleKBCheckStatusUpdateMO(Ljava/lang/String;Lim/valmeno/xrb/msg/mo/kanban/KBCheckStatusUpdateMO;)Z",
        0
    ), Function2<String?, KBCheckStatusUpdateMO, Boolean> {
    override fun invoke(senderId: String?, update: KBCheckStatusUpdateMO): Boolean {
        return (receiver as KanbanTodoConverter).handleKBCheckStatusUpdateMO(senderId, update)
    }
}
