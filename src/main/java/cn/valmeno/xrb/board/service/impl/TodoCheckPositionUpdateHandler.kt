/*
 * Forwards a nullable sender id and a position update to the converter and returns that call's
 * Boolean unchanged.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.KanbanTodoConverter

import im.valmeno.xrb.msg.mo.kanban.KBCheckPositionUpdateMO


/**
 * Bound two-argument reference to KanbanTodoConverter.handleKBCheckPositionUpdateMO.
 */
internal class TodoCheckPositionUpdateHandler(private val receiver: KanbanTodoConverter) : Function2<String?, KBCheckPositionUpdateMO, Boolean> {
    override fun invoke(senderId: String?, update: KBCheckPositionUpdateMO): Boolean {
        return receiver.handleKBCheckPositionUpdateMO(senderId, update)
    }
}
