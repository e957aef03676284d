/*
 * Adapts CardConverter's relation-removal call to a two-argument function type, passing on the
 * nullable string and the CardRemoveRelationMO in the same order.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.CardConverter
import im.valmeno.xrb.msg.mo.kanban.CardRemoveRelationMO

internal class CardRemoveRelationHandler(
        private val converter: CardConverter
) : (String?, CardRemoveRelationMO) -> Boolean {

    override fun invoke(p1: String?, p2: CardRemoveRelationMO)
            = converter.onCardRemoveRelation(p1, p2)

}
