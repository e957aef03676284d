package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBTodoNameUpdateMO

/**
 * Casts the body to [KBTodoNameUpdateMO] for its handler; any other body throws ClassCastException.
 */
class TodoNameUpdateDispatcher(private val handler: (String, KBTodoNameUpdateMO) -> Boolean) : (String, AbstractBody) -> Boolean {
    override fun invoke(p1: String, p2: AbstractBody) = handler(p1, p2 as KBTodoNameUpdateMO)
}
