package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBTodoCreateMO

/**
 * Casts the body to [KBTodoCreateMO] for its handler; any other body throws ClassCastException.
 */
class TodoCreateDispatcher(private val handler: (String, KBTodoCreateMO) -> Boolean) : (String, AbstractBody) -> Boolean {
    override fun invoke(p1: String, p2: AbstractBody) = handler(p1, p2 as KBTodoCreateMO)
}
