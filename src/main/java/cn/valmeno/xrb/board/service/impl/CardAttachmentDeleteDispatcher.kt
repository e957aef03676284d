package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBCardAttachmentDeleteMO

/**
 * Casts the body to [KBCardAttachmentDeleteMO] for its handler; any other body throws ClassCastException.
 */
class CardAttachmentDeleteDispatcher(private val handler: (String?, KBCardAttachmentDeleteMO) -> Boolean) : (String?, AbstractBody) -> Boolean {
    override fun invoke(p1: String?, p2: AbstractBody) = handler(p1, p2 as KBCardAttachmentDeleteMO)
}
