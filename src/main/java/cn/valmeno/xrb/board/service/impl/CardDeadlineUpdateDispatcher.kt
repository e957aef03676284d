package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBCardDeadlineUpdateMO

/**
 * Casts the body to [KBCardDeadlineUpdateMO] for its handler; any other body throws ClassCastException.
 */
class CardDeadlineUpdateDispatcher(private val handler: (String?, KBCardDeadlineUpdateMO) -> Boolean) : (String?, AbstractBody) -> Boolean {
    override fun invoke(p1: String?, p2: AbstractBody) = handler(p1, p2 as KBCardDeadlineUpdateMO)
}
