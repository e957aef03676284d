/*
 * Forwards both arguments unchanged to CardConverter.onCardDelete; its type matches the handler
 * CardDeleteDispatcher calls with the cast body.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.CardConverter
import im.valmeno.xrb.msg.mo.kanban.KBCardDeleteMO

internal class CardDeleteHandler(private val converter: CardConverter) : (String?, KBCardDeleteMO) -> Boolean {
    override fun invoke(p1: String?, p2: KBCardDeleteMO) = converter.onCardDelete(p1, p2)
}
