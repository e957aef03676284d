package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBCardMemberAddMO

/**
 * Casts the body to [KBCardMemberAddMO] for its handler; any other body throws ClassCastException.
 */
class CardMemberAddDispatcher(private val handler: (String?, KBCardMemberAddMO) -> Boolean) : (String?, AbstractBody) -> Boolean {
    override fun invoke(p1: String?, p2: AbstractBody) = handler(p1, p2 as KBCardMemberAddMO)
}
