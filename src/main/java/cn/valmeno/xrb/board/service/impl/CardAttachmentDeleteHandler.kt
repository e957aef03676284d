/*
 * Forwards a possibly null first argument and the delete message to
 * CardConverter.onCardAttachmentDelete, in the function type CardAttachmentDeleteDispatcher
 * accepts as handler.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.CardConverter
import im.valmeno.xrb.msg.mo.kanban.KBCardAttachmentDeleteMO

internal class CardAttachmentDeleteHandler(private val converter: CardConverter) : (String?, KBCardAttachmentDeleteMO) -> Boolean {
    override fun invoke(p1: String?, p2: KBCardAttachmentDeleteMO) = converter.onCardAttachmentDelete(p1, p2)
}
