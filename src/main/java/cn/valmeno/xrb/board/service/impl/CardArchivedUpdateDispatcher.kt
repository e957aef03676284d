package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBCardArchivedUpdateMO

/**
 * Casts the body to [KBCardArchivedUpdateMO] for its handler; any other body throws ClassCastException.
 */
class CardArchivedUpdateDispatcher(private val handler: (String?, KBCardArchivedUpdateMO) -> Boolean) : (String?, AbstractBody) -> Boolean {
    override fun invoke(p1: String?, p2: AbstractBody) = handler(p1, p2 as KBCardArchivedUpdateMO)
}
