package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBCheckCreateMO

/**
 * Casts the body to [KBCheckCreateMO] for its handler; any other body throws ClassCastException.
 */
class TodoCheckCreateDispatcher(private val handler: (String, KBCheckCreateMO) -> Boolean) : (String, AbstractBody) -> Boolean {
    override fun invoke(p1: String, p2: AbstractBody) = handler(p1, p2 as KBCheckCreateMO)
}
