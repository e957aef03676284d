package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBTodoDeleteMO

/**
 * Casts the body to [KBTodoDeleteMO] for its handler; any other body throws ClassCastException.
 */
class TodoDeleteDispatcher(private val handler: (String, KBTodoDeleteMO) -> Boolean) : (String, AbstractBody) -> Boolean {
    override fun invoke(p1: String, p2: AbstractBody) = handler(p1, p2 as KBTodoDeleteMO)
}
