package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.CardRemoveRelationMO

/**
 * Casts the body to [CardRemoveRelationMO] for its handler; any other body throws ClassCastException.
 */
class CardRemoveRelationDispatcher(private val handler: (String?, CardRemoveRelationMO) -> Boolean) : (String?, AbstractBody) -> Boolean {
    override fun invoke(p1: String?, p2: AbstractBody) = handler(p1, p2 as CardRemoveRelationMO)
}
