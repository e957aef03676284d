/*
 * Orders comments by sort value, largest first, returning -1, 1 or 0 from the sign of the
 * difference.
 */
package cn.valmeno.xrb.board.ui.facade

import cn.valmeno.xrb.board.ui.domain.CardCommentVO

import java.util.Comparator

/**
 * 留言排序，按 sort 值降序（大值在前）
 */
internal object CardCommentSortComparator : Comparator<CardCommentVO> {
    override fun compare(o1: CardCommentVO, o2: CardCommentVO): Int {
        val difference = o1.sort - o2.sort
        // Example: sort 5 against 3 gives 2, so -1 puts o1 first.
        if (difference > 0) {
            return -1
        } else if (difference < 0) {
            return 1
        }
        return 0
    }
}
