package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBCardDescUpdateMO

/**
 * Casts the body to [KBCardDescUpdateMO] for its handler; any other body throws ClassCastException.
 */
class CardDescUpdateDispatcher(private val handler: (String?, KBCardDescUpdateMO) -> Boolean) : (String?, AbstractBody) -> Boolean {
    override fun invoke(p1: String?, p2: AbstractBody) = handler(p1, p2 as KBCardDescUpdateMO)
}
