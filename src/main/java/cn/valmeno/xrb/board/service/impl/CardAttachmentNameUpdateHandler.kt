/*
 * Lets CardConverter's attachment-name update be held as a plain function value; invoke passes
 * both arguments through and returns the converter's Boolean result.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.CardConverter
import im.valmeno.xrb.msg.mo.kanban.KBCardAttachmentNameUpdateMO

internal class CardAttachmentNameUpdateHandler(
        private val converter: CardConverter
) : (String?, KBCardAttachmentNameUpdateMO) -> Boolean {

    override fun invoke(p1: String?, p2: KBCardAttachmentNameUpdateMO)
            = converter.onCardAttachmentNameUpdate(p1, p2)

}
