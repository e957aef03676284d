/*
 * Forwards card-status update messages, with their nullable string argument, to
 * CardConverter.onCardStatusUpdate and returns its Boolean unchanged.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.CardConverter
import im.valmeno.xrb.msg.mo.kanban.KBCardStatusUpdateMO

internal class CardStatusUpdateHandler(
        private val converter: CardConverter
) : (String?, KBCardStatusUpdateMO) -> Boolean {

    override fun invoke(p1: String?, p2: KBCardStatusUpdateMO)
            = converter.onCardStatusUpdate(p1, p2)

}
