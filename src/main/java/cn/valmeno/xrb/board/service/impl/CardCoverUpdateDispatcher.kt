package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBCardCoverUpdateMO

/**
 * Casts the body to [KBCardCoverUpdateMO] for its handler; any other body throws ClassCastException.
 */
class CardCoverUpdateDispatcher(private val handler: (String?, KBCardCoverUpdateMO) -> Boolean) : (String?, AbstractBody) -> Boolean {
    override fun invoke(p1: String?, p2: AbstractBody) = handler(p1, p2 as KBCardCoverUpdateMO)
}
