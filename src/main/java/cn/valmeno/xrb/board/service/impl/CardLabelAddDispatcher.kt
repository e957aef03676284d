package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBCardLabelAddMO

/**
 * Casts the body to [KBCardLabelAddMO] for its handler; any other body throws ClassCastException.
 */
class CardLabelAddDispatcher(private val handler: (String?, KBCardLabelAddMO) -> Boolean) : (String?, AbstractBody) -> Boolean {
    override fun invoke(p1: String?, p2: AbstractBody) = handler(p1, p2 as KBCardLabelAddMO)
}
