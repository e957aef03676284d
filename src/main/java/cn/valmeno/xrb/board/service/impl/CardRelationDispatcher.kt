package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.CardRelationMO

/**
 * Casts the body to [CardRelationMO] for its handler; any other body throws ClassCastException.
 */
class CardRelationDispatcher(private val handler: (String?, CardRelationMO) -> Boolean) : (String?, AbstractBody) -> Boolean {
    override fun invoke(p1: String?, p2: AbstractBody) = handler(p1, p2 as CardRelationMO)
}
