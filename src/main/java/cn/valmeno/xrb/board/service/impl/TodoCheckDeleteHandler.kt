/*
 * Forwards a check deletion body and its possibly null first argument to the converter, returning
 * its Boolean.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.KanbanTodoConverter

import im.valmeno.xrb.msg.mo.kanban.KBCheckDeleteMO


/**
 * Bound reference to KanbanTodoConverter.handleKBCheckDeleteMO.
 */
internal class TodoCheckDeleteHandler(private val receiver: KanbanTodoConverter) : Function2<String?, KBCheckDeleteMO, Boolean> {
    override fun invoke(senderId: String?, delete: KBCheckDeleteMO): Boolean {
        return receiver.handleKBCheckDeleteMO(senderId, delete)
    }
}
