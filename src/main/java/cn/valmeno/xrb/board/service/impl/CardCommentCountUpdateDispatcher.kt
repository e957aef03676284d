package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBCardCommentCountUpdateMO

/**
 * Casts the body to [KBCardCommentCountUpdateMO] for its handler; any other body throws ClassCastException.
 */
class CardCommentCountUpdateDispatcher(private val handler: (String?, KBCardCommentCountUpdateMO) -> Boolean) : (String?, AbstractBody) -> Boolean {
    override fun invoke(p1: String?, p2: AbstractBody) = handler(p1, p2 as KBCardCommentCountUpdateMO)
}
