/*
 * Predicate that accepts a card only when its aisleId equals the id of the aisle given at
 * construction.
 */
package cn.valmeno.xrb.board.ui.facade

import cn.valmeno.xrb.board.sdk.model.AisleDTO
import cn.valmeno.xrb.board.ui.domain.CardVO

class DbCardListAisleFilter(private val aisle: AisleDTO) : (CardVO) -> Boolean {
    override fun invoke(cardDO: CardVO): Boolean {
        return matchesAisle(cardDO)
    }

    fun matchesAisle(cardDO: CardVO) = cardDO.aisleId == aisle.id
}
