package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.KanbanTodoConverter

import im.valmeno.xrb.msg.mo.kanban.KBCheckDeleteMO

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to KanbanTodoConverter.handleKBCheckDeleteMO; keep the name and signature
 * strings identical to the method, as they identify it for reflection and equality.
 */
internal class TodoCheckDeleteReference(converter: KanbanTodoConverter) : FunctionReferenceImpl(
    2,
    converter,
    KanbanTodoConverter::class.java,
    "handleKBCheckDeleteMO",
    "handleKBCheckDeleteMO(Ljava/lang/String;Lim/valmeno/xrb/msg/mo/kanban/KBCheckDeleteMO;)Z",
    0
), Function2<String?, KBCheckDeleteMO, Boolean> {
    override fun invoke(senderId: String?, delete: KBCheckDeleteMO): Boolean {
        return (receiver as KanbanTodoConverter).handleKBCheckDeleteMO(senderId, delete)
    }
}
