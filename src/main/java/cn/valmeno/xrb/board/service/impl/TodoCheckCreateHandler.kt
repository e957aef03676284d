/*
 * Forwards a check creation body and its string argument to KanbanTodoConverter.handleCheckCreate
 * and returns its Boolean.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.KanbanTodoConverter
import im.valmeno.xrb.msg.mo.kanban.KBCheckCreateMO

internal class TodoCheckCreateHandler(private val converter: KanbanTodoConverter) : (String, KBCheckCreateMO) -> Boolean {
    override fun invoke(p1: String, p2: KBCheckCreateMO) = converter.handleCheckCreate(p1, p2)
}
