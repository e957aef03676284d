/*
 * Forwards a check name update body and its string argument to
 * KanbanTodoConverter.handleCheckNameUpdate and returns its Boolean.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.KanbanTodoConverter
import im.valmeno.xrb.msg.mo.kanban.KBCheckNameUpdateMO

internal class TodoCheckNameUpdateHandler(private val converter: KanbanTodoConverter) : (String, KBCheckNameUpdateMO) -> Boolean {
    override fun invoke(p1: String, p2: KBCheckNameUpdateMO) = converter.handleCheckNameUpdate(p1, p2)
}
