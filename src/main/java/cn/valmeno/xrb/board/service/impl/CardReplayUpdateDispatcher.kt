package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.card.KBCardReplayUpdateMO

/**
 * Casts the body to [KBCardReplayUpdateMO] for its handler; any other body throws ClassCastException.
 */
class CardReplayUpdateDispatcher(private val handler: (String?, KBCardReplayUpdateMO) -> Boolean) : (String?, AbstractBody) -> Boolean {
    override fun invoke(p1: String?, p2: AbstractBody) = handler(p1, p2 as KBCardReplayUpdateMO)
}
