package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBCardCreateMO

/**
 * Casts the body to [KBCardCreateMO] for its handler; any other body throws ClassCastException.
 */
class CardCreateDispatcher(private val handler: (String?, KBCardCreateMO) -> Boolean) : (String?, AbstractBody) -> Boolean {
    override fun invoke(p1: String?, p2: AbstractBody) = handler(p1, p2 as KBCardCreateMO)
}
