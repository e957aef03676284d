/*
 * Predicate matching a card to an aisle view object: it returns true only when the card's aisleId
 * equals that aisle's id.
 */
package cn.valmeno.xrb.board.ui.facade

import cn.valmeno.xrb.board.ui.domain.AisleVO
import cn.valmeno.xrb.board.ui.domain.CardVO

class ServerCardsAisleFilter(private val aisle: AisleVO) : (CardVO) -> Boolean {
    override fun invoke(cardVO: CardVO): Boolean {
        return matchesAisle(cardVO)
    }

    fun matchesAisle(cardVO: CardVO) = cardVO.aisleId == aisle.id
}
