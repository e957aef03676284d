package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBCardNameUpdateMO

/**
 * Casts the body to [KBCardNameUpdateMO] for its handler; any other body throws ClassCastException.
 */
class CardNameUpdateDispatcher(private val handler: (String?, KBCardNameUpdateMO) -> Boolean) : (String?, AbstractBody) -> Boolean {
    override fun invoke(p1: String?, p2: AbstractBody) = handler(p1, p2 as KBCardNameUpdateMO)
}
