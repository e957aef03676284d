/*
 * Delegates a card-relation message and a nullable string to CardConverter.onCardRelation, so the
 * converter can be used wherever such a function is expected.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.CardConverter
import im.valmeno.xrb.msg.mo.kanban.CardRelationMO

internal class CardRelationHandler(
        private val converter: CardConverter
) : (String?, CardRelationMO) -> Boolean {

    override fun invoke(p1: String?, p2: CardRelationMO) = converter.onCardRelation(p1, p2)

}
