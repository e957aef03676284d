package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBCheckStatusUpdateMO

/**
 * Casts the body to [KBCheckStatusUpdateMO] for its handler; any other body throws ClassCastException.
 */
class TodoCheckStatusUpdateDispatcher(private val handler: (String, KBCheckStatusUpdateMO) -> Boolean) : (String, AbstractBody) -> Boolean {
    override fun invoke(p1: String, p2: AbstractBody) = handler(p1, p2 as KBCheckStatusUpdateMO)
}
