/*
 * Passes both arguments to CardConverter.onCardLabelDelete and returns its Boolean; the type
 * equals CardLabelDeleteDispatcher's handler parameter.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.CardConverter
import im.valmeno.xrb.msg.mo.kanban.KBCardLabelDeleteMO

internal class CardLabelDeleteHandler(private val converter: CardConverter) : (String?, KBCardLabelDeleteMO) -> Boolean {
    override fun invoke(p1: String?, p2: KBCardLabelDeleteMO) = converter.onCardLabelDelete(p1, p2)
}
