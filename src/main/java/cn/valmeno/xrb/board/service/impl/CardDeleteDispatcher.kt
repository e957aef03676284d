package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBCardDeleteMO

/**
 * Casts the body to [KBCardDeleteMO] for its handler; any other body throws ClassCastException.
 */
class CardDeleteDispatcher(private val handler: (String?, KBCardDeleteMO) -> Boolean) : (String?, AbstractBody) -> Boolean {
    override fun invoke(p1: String?, p2: AbstractBody) = handler(p1, p2 as KBCardDeleteMO)
}
