/*
 * Adapts CardConverter's position update to a function type; the first parameter may be null and
 * reaches onCardPositionUpdate untouched, along with the message.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.CardConverter
import im.valmeno.xrb.msg.mo.kanban.KBCardPositionUpdateMO

internal class CardPositionUpdateHandler(
        private val converter: CardConverter
) : (String?, KBCardPositionUpdateMO) -> Boolean {

    override fun invoke(p1: String?, p2: KBCardPositionUpdateMO)
            = converter.onCardPositionUpdate(p1, p2)

}
