package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBTodoPositionUpdateMO

/**
 * Casts the body to [KBTodoPositionUpdateMO] for its handler; any other body throws ClassCastException.
 */
class TodoPositionUpdateDispatcher(private val handler: (String, KBTodoPositionUpdateMO) -> Boolean) : (String, AbstractBody) -> Boolean {
    override fun invoke(p1: String, p2: AbstractBody) = handler(p1, p2 as KBTodoPositionUpdateMO)
}
