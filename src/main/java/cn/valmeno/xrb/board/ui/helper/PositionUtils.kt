/*
 * Holds binary searches over lists ordered by position, plus the sorts that produce that order.
 * findAisleIndex and findCardIndex return the index before which a target position belongs.
 * sortAisles orders by position and moves itemType 2 items to the end, while sortCards orders by
 * position only. The searches assume ascending positions, so lists are expected to be sorted
 * first.
 */
package cn.valmeno.xrb.board.ui.helper

import cn.valmeno.xrb.board.ui.domain.AisleVO
import cn.valmeno.xrb.board.ui.domain.CardVO

object PositionUtils {

    fun findAisleIndex(targetPosition: Long, aisles: List<AisleVO>): Int {
        var index = -1
        var start = 0
        // end starts at size - 2, so the last aisle is left out of the search. An empty list, or a
        // one-item list whose target is not below the first position, returns -1.
        var end = aisles.size - 2
        if (aisles.isNotEmpty() && targetPosition < aisles[0].position) {
            return 0
        }

        if (end < 0 || targetPosition > aisles[end].position) {
            return -1
        }
        // For positions [10, 20, 30, 40] and target 25, end is 2. With mid = 1, 20 < 25, so start
        // becomes 2, and 30 >= 25 returns 2.
        while (start < end) {
            val space = start + end
            val mid = space / 2
            if (aisles[mid].position > targetPosition) {
                // The early return for targets below the first position means that, on a sorted
                // list, a greater mid is never 0, so mid - 1 stays in range.
                if (aisles[mid - 1].position <= targetPosition) {
                    return mid
                } else {
                    end = mid - 1
                }
            } else if (aisles[mid].position < targetPosition) {
                start = mid + 1
                if (aisles[start].position >= targetPosition) {
                    return start
                }
            } else {
                return mid
            }
        }
        // Reached when start and end meet without a match.
        return index
    }


    fun findCardIndex(targetPosition: Long, cards: List<CardVO>): Int {
        if (cards.isEmpty()) {
            return 0
        }
        var start = 0
        var end = cards.size - 1
        if (targetPosition < cards[0].position) {
            return 0
        }
        // A target above the last card returns size, meaning it goes at the end.
        if (targetPosition > cards[end].position) {
            return cards.size
        }
        var index = -1

        // For [10, 20, 30] and target 15, mid = 1 holds 20 > 15 and cards[0] = 10 <= 15, so the
        // result is 1. A target of 20 matches mid and also gives 1.
        while (start < end) {
            val space = start + end
            val mid = space / 2
            if (cards[mid].position > targetPosition) {
                if (cards[mid - 1].position <= targetPosition) {
                    return mid
                } else {
                    end = mid - 1
                }
            } else if (cards[mid].position < targetPosition) {
                start = mid + 1
                if (cards[start].position >= targetPosition) {
                    return start
                }
            } else {
                return mid
            }
        }
        return index
    }

    /**
     *
     * itemType为2的项排在最后，其余按position由小到大排列
     */
    fun sortAisles(aisles: MutableList<AisleVO>) {
        aisles.sortWith(Comparator { vo1, vo2 ->
            if (vo1.itemType == 2) {
                return@Comparator 1
            } else if (vo2.itemType == 2) {
                return@Comparator -1
            }
            // The Long difference is reduced to its sign because the comparator must return an
            // Int.
            val offset = vo1.position - vo2.position
            if (offset > 0) {
                1
            } else if (offset < 0) {
                -1
            } else {
                0
            }
        })
    }

    fun sortCards(aisles: MutableList<CardVO>){
        // Orders cards by ascending position, the order findCardIndex relies on.
        aisles.sortWith(Comparator { vo1, vo2 ->
            val offset = vo1.position - vo2.position
            if (offset > 0) {
                1
            } else if (offset < 0) {
                -1
            } else {
                0
            }
        })
    }
}
