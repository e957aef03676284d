package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBCardPositionUpdateMO

/**
 * Casts the body to [KBCardPositionUpdateMO] for its handler; any other body throws ClassCastException.
 */
class CardPositionUpdateDispatcher(private val handler: (String?, KBCardPositionUpdateMO) -> Boolean) : (String?, AbstractBody) -> Boolean {
    override fun invoke(p1: String?, p2: AbstractBody) = handler(p1, p2 as KBCardPositionUpdateMO)
}
