/*
 * Forwards a to-do deletion body and its string argument to KanbanTodoConverter.handleTodoDelete
 * and returns its Boolean.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.KanbanTodoConverter
import im.valmeno.xrb.msg.mo.kanban.KBTodoDeleteMO

internal class TodoDeleteHandler(private val converter: KanbanTodoConverter) : (String, KBTodoDeleteMO) -> Boolean {
    override fun invoke(p1: String, p2: KBTodoDeleteMO) = converter.handleTodoDelete(p1, p2)
}
