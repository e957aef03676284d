/*
 * Orders CardVO values by ascending position.
 */
package cn.valmeno.xrb.board.ui.facade

import cn.valmeno.xrb.board.ui.domain.CardVO

/**
 * 根据Position升序排序
 */
internal object CardVoPositionComparator : Comparator<CardVO> {
    override fun compare(o1: CardVO, o2: CardVO): Int {
        // Maps the sign of the position difference to 1, -1 or 0, so equal positions compare as 0.
        return when {
            (o1.position - o2.position) > 0 -> 1
            (o1.position - o2.position) < 0 -> -1
            else -> 0
        }
    }

}
