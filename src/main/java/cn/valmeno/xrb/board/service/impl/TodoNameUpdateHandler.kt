/*
 * Forwards a to-do name update body and its string argument to
 * KanbanTodoConverter.handleTodoNameUpdate and returns its Boolean.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.KanbanTodoConverter
import im.valmeno.xrb.msg.mo.kanban.KBTodoNameUpdateMO

internal class TodoNameUpdateHandler(private val converter: KanbanTodoConverter) : (String, KBTodoNameUpdateMO) -> Boolean {
    override fun invoke(p1: String, p2: KBTodoNameUpdateMO) = converter.handleTodoNameUpdate(p1, p2)
}
