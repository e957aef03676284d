package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBCardAttachmentAddMO

/**
 * Casts the body to [KBCardAttachmentAddMO] for its handler; any other body throws ClassCastException.
 */
class CardAttachmentAddDispatcher(private val handler: (String?, KBCardAttachmentAddMO) -> Boolean) : (String?, AbstractBody) -> Boolean {
    override fun invoke(p1: String?, p2: AbstractBody) = handler(p1, p2 as KBCardAttachmentAddMO)
}
