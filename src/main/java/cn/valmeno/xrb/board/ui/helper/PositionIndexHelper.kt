/*
 * Finds where an item with a given position would land among existing items. The position is added
 * to a sorted copy of their positions and its index is looked up. Aisles with a null or empty id
 * are left out before sorting.
 */
package cn.valmeno.xrb.board.ui.helper

import cn.valmeno.xrb.board.ui.domain.AisleVO
import cn.valmeno.xrb.board.ui.domain.CardVO

object PositionIndexHelper {

    fun findAisleInsertIndex(soure: List<AisleVO>, position: Long): Int {

        val positionList = soure.filter { !it.id.isNullOrEmpty() }.map {
            it.position
        }.toMutableList()

        positionList.add(position)
        positionList.sort()
        // indexOf returns the first equal entry, so a tie takes the lowest index. For example,
        // positions [10, 30] with 20 give 1, and [10, 20] with 20 give 1 as well.
        val index = positionList.indexOf(position)
        return if (index == -1) {
            soure.size - 1
        } else {
            index
        }
    }

    fun findCardInsertIndex(soure: List<CardVO>, position: Long): Int {
        val positionList = soure.map {
            it.position
        }.toMutableList()
        positionList.add(position)
        positionList.sort()
        val index = positionList.indexOf(position)
        return if (index == -1) {
            soure.size - 1
        } else {
            index
        }
    }
}
