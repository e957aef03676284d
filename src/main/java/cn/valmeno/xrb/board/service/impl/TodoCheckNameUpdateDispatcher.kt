package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBCheckNameUpdateMO

/**
 * Casts the body to [KBCheckNameUpdateMO] for its handler; any other body throws ClassCastException.
 */
class TodoCheckNameUpdateDispatcher(private val handler: (String, KBCheckNameUpdateMO) -> Boolean) : (String, AbstractBody) -> Boolean {
    override fun invoke(p1: String, p2: AbstractBody) = handler(p1, p2 as KBCheckNameUpdateMO)
}
