package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBCardMemberDeleteMO

/**
 * Casts the body to [KBCardMemberDeleteMO] for its handler; any other body throws ClassCastException.
 */
class CardMemberDeleteDispatcher(private val handler: (String?, KBCardMemberDeleteMO) -> Boolean) : (String?, AbstractBody) -> Boolean {
    override fun invoke(p1: String?, p2: AbstractBody) = handler(p1, p2 as KBCardMemberDeleteMO)
}
