package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBCheckDeleteMO

/**
 * Casts the body to [KBCheckDeleteMO] for its handler; any other body throws ClassCastException.
 */
class TodoCheckDeleteDispatcher(private val handler: (String, KBCheckDeleteMO) -> Boolean) : (String, AbstractBody) -> Boolean {
    override fun invoke(p1: String, p2: AbstractBody) = handler(p1, p2 as KBCheckDeleteMO)
}
