/*
 * Passes both arguments unchanged to CardConverter.onCardAttachmentAdd and returns its Boolean; it
 * has the exact function type CardAttachmentAddDispatcher takes as handler.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.CardConverter
import im.valmeno.xrb.msg.mo.kanban.KBCardAttachmentAddMO

internal class CardAttachmentAddHandler(private val converter: CardConverter) : (String?, KBCardAttachmentAddMO) -> Boolean {
    override fun invoke(p1: String?, p2: KBCardAttachmentAddMO) = converter.onCardAttachmentAdd(p1, p2)
}
