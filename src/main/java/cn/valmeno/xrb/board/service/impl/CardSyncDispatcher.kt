package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBCardSyncMO

/**
 * Casts the body to [KBCardSyncMO] for its handler; any other body throws ClassCastException.
 */
class CardSyncDispatcher(private val handler: (String?, KBCardSyncMO) -> Boolean) : (String?, AbstractBody) -> Boolean {
    override fun invoke(p1: String?, p2: AbstractBody) = handler(p1, p2 as KBCardSyncMO)
}
