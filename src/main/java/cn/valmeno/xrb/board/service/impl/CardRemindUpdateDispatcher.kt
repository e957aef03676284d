package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBCardRemindUpdateMO

/**
 * Casts the body to [KBCardRemindUpdateMO] for its handler; any other body throws ClassCastException.
 */
class CardRemindUpdateDispatcher(private val handler: (String?, KBCardRemindUpdateMO) -> Boolean) : (String?, AbstractBody) -> Boolean {
    override fun invoke(p1: String?, p2: AbstractBody) = handler(p1, p2 as KBCardRemindUpdateMO)
}
