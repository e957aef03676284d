/*
 * Orders cards by ascending position; the position difference is reduced to its sign, so only -1,
 * 0 or 1 is returned.
 */
package cn.valmeno.xrb.board.ui.facade

import cn.valmeno.xrb.board.ui.domain.CardVO

object ServerCardPositionComparatorB : Comparator<CardVO> {
    override fun compare(p0: CardVO, p1: CardVO): Int {
        return (p0.position - p1.position).run {
            when {
                this > 0 -> {
                    1
                }
                this < 0 -> {
                    -1
                }
                else -> 0
            }
        }
    }
}
