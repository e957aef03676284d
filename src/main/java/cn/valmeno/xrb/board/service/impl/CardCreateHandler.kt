/*
 * Hands a nullable first argument and a KBCardCreateMO to CardConverter.onCardCreate; the result
 * is that call's Boolean, unchanged.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.CardConverter
import im.valmeno.xrb.msg.mo.kanban.KBCardCreateMO

internal class CardCreateHandler(private val converter: CardConverter) : (String?, KBCardCreateMO) -> Boolean {
    override fun invoke(p1: String?, p2: KBCardCreateMO) = converter.onCardCreate(p1, p2)
}
