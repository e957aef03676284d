package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBCardStatusUpdateMO

/**
 * Casts the body to [KBCardStatusUpdateMO] for its handler; any other body throws ClassCastException.
 */
class CardStatusUpdateDispatcher(private val handler: (String?, KBCardStatusUpdateMO) -> Boolean) : (String?, AbstractBody) -> Boolean {
    override fun invoke(p1: String?, p2: AbstractBody) = handler(p1, p2 as KBCardStatusUpdateMO)
}
