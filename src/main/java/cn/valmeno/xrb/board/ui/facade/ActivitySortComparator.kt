/*
 * Orders activities newest first by gmtCreate, returning -1, 1 or 0 from the sign of the
 * difference.
 */
package cn.valmeno.xrb.board.ui.facade

import cn.valmeno.xrb.board.ui.domain.ActivityVO

import java.util.Comparator

/**
 * 动态排序，按创建时间降序（大时间在前）
 */
internal object ActivitySortComparator : Comparator<ActivityVO> {
    override fun compare(o1: ActivityVO, o2: ActivityVO): Int {
        val difference = o1.gmtCreate - o2.gmtCreate
        // Example: gmtCreate 2000 against 1000 gives 1000, so -1 puts o1 first.
        if (difference > 0) {
            return -1
        } else if (difference < 0) {
            return 1
        }
        return 0
    }
}
