package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBCardAislePositionUpdateMO

/**
 * Casts the body to [KBCardAislePositionUpdateMO] for its handler; any other body throws ClassCastException.
 */
class CardAislePositionUpdateDispatcher(private val handler: (String?, KBCardAislePositionUpdateMO) -> Boolean) : (String?, AbstractBody) -> Boolean {
    override fun invoke(p1: String?, p2: AbstractBody) = handler(p1, p2 as KBCardAislePositionUpdateMO)
}
