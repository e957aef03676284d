/*
 * Forwards a to-do creation body and its string argument to KanbanTodoConverter.handleTodoCreate
 * and returns its Boolean.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.KanbanTodoConverter
import im.valmeno.xrb.msg.mo.kanban.KBTodoCreateMO

internal class TodoCreateHandler(private val converter: KanbanTodoConverter) : (String, KBTodoCreateMO) -> Boolean {
    override fun invoke(p1: String, p2: KBTodoCreateMO) = converter.handleTodoCreate(p1, p2)
}
