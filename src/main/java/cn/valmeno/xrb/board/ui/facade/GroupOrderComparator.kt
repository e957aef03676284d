/*
 * Orders boards by where their id sits in the given id list, and puts boards with a null or empty
 * id last.
 */
package cn.valmeno.xrb.board.ui.facade

import cn.valmeno.xrb.board.sdk.model.BoardDTO

internal class GroupOrderComparator(private val list: List<String>) : Comparator<BoardDTO> {
    override fun compare(dto1: BoardDTO, dto2: BoardDTO): Int {
        if (dto1.id.isNullOrEmpty()) {
            return if (dto2.id.isNullOrEmpty()) 0 else 1
        }
        if (dto2.id.isNullOrEmpty()) {
            return -1
        }
        // An id that is not in the list gets -1, so with list [a, b] a board c sorts before a.
        val index1 = list.indexOf(dto1.id)
        val index2 = list.indexOf(dto2.id)
        return index1.compareTo(index2)
    }
}
