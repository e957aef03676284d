package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBCardLabelDeleteMO

/**
 * Casts the body to [KBCardLabelDeleteMO] for its handler; any other body throws ClassCastException.
 */
class CardLabelDeleteDispatcher(private val handler: (String?, KBCardLabelDeleteMO) -> Boolean) : (String?, AbstractBody) -> Boolean {
    override fun invoke(p1: String?, p2: AbstractBody) = handler(p1, p2 as KBCardLabelDeleteMO)
}
