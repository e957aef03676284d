/*
 * Passes the nullable first argument and the update unchanged to
 * CardConverter.onCardAislePositionUpdate and returns its Boolean; the function type equals
 * CardAislePositionUpdateDispatcher's handler parameter.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.CardConverter
import im.valmeno.xrb.msg.mo.kanban.KBCardAislePositionUpdateMO

internal class CardAislePositionUpdateHandler(private val converter: CardConverter) : (String?, KBCardAislePositionUpdateMO) -> Boolean {
    override fun invoke(p1: String?, p2: KBCardAislePositionUpdateMO) = converter.onCardAislePositionUpdate(p1, p2)
}
