/*
 * Orders aisles by ascending position, comparing them with compareValues.
 */
package cn.valmeno.xrb.board.ui.facade

import cn.valmeno.xrb.board.ui.domain.AisleVO
import kotlin.comparisons.compareValues

class AislePositionComparator : Comparator<AisleVO> {
    override fun compare(o1: AisleVO, o2: AisleVO): Int {
        return compareValues(o1.position, o2.position)
    }
}
