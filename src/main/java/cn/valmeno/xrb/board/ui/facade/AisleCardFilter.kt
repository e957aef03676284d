/*
 * Matches cards to a single aisle by equal aisle id, so an instance can be passed directly to
 * filter calls as a predicate.
 */
package cn.valmeno.xrb.board.ui.facade

import cn.valmeno.xrb.board.sdk.model.AisleDTO
import cn.valmeno.xrb.board.ui.domain.CardVO

internal class AisleCardFilter(private val aisle: AisleDTO) : (CardVO) -> Boolean {
    /**
     * 判断卡片是否属于通道
     *
     * @param cardDO 卡片信息
     *
     * @return true：属于
     */
    fun isCardInAisle(cardDO: CardVO): Boolean {
        return cardDO.aisleId == aisle.id
    }

    /**
     * Delegates to isCardInAisle.
     */
    override fun invoke(cardDO: CardVO): Boolean {
        return isCardInAisle(cardDO)
    }
}
