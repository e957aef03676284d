/*
 * Forwards a nullable sender id and a status update to the converter and returns that call's
 * Boolean unchanged.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.KanbanTodoConverter

import im.valmeno.xrb.msg.mo.kanban.KBCheckStatusUpdateMO


/**
 * Bound two-argument reference to KanbanTodoConverter.handleKBCheckStatusUpdateMO.
 */
internal class TodoCheckStatusUpdateHandler(private val receiver: KanbanTodoConverter) : Function2<String?, KBCheckStatusUpdateMO, Boolean> {
    override fun invoke(senderId: String?, update: KBCheckStatusUpdateMO): Boolean {
        return receiver.handleKBCheckStatusUpdateMO(senderId, update)
    }
}
