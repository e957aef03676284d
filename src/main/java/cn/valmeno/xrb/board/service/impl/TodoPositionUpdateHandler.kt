/*
 * Exposes KanbanTodoConverter.handleTodoPositionUpdate as a (String, KBTodoPositionUpdateMO) ->
 * Boolean function and returns the converter's result unchanged.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.KanbanTodoConverter
import im.valmeno.xrb.msg.mo.kanban.KBTodoPositionUpdateMO

internal class TodoPositionUpdateHandler(private val converter: KanbanTodoConverter) : (String, KBTodoPositionUpdateMO) -> Boolean {
    override fun invoke(p1: String, p2: KBTodoPositionUpdateMO) = converter.handleTodoPositionUpdate(p1, p2)
}
