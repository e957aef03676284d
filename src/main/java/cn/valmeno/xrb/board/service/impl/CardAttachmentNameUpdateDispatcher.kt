package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBCardAttachmentNameUpdateMO

/**
 * Casts the body to [KBCardAttachmentNameUpdateMO] for its handler; any other body throws ClassCastException.
 */
class CardAttachmentNameUpdateDispatcher(private val handler: (String?, KBCardAttachmentNameUpdateMO) -> Boolean) : (String?, AbstractBody) -> Boolean {
    override fun invoke(p1: String?, p2: AbstractBody) = handler(p1, p2 as KBCardAttachmentNameUpdateMO)
}
