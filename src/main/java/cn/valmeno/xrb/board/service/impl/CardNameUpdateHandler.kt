/*
 * Forwards a nullable string and a card-name update message to CardConverter.onCardNameUpdate and
 * returns whatever Boolean that call yields.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.CardConverter
import im.valmeno.xrb.msg.mo.kanban.KBCardNameUpdateMO

internal class CardNameUpdateHandler(
        private val converter: CardConverter
) : (String?, KBCardNameUpdateMO) -> Boolean {

    override fun invoke(p1: String?, p2: KBCardNameUpdateMO) = converter.onCardNameUpdate(p1, p2)

}
