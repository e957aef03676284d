/*
 * Orders board labels by where their color sits in colorOrder, with labels whose color is missing
 * from that list placed first. Ties on color fall back to name order, and null or empty names go
 * first.
 */
package cn.valmeno.xrb.board.ui.facade

import android.text.TextUtils
import cn.valmeno.xrb.board.sdk.model.BoardLabelDTO

/**
 * [BoardDetailFacade.getBoardLabelRootNode]
 */
class BoardLabelComparator(private val colorOrder: List<String>) : Comparator<BoardLabelDTO> {
    override fun compare(p0: BoardLabelDTO, p1: BoardLabelDTO): Int {
        val ic1 = colorOrder.indexOf(p0.color)
        val ic2 = colorOrder.indexOf(p1.color)

        // 只要有一个没有颜色的，都往前放
        if (ic1 == -1) {
            return if (ic2 == -1) 0 else -1
        }
        if (ic2 == -1) {
            return 1
        }

        // 按照颜色顺序去排序，先按颜色
        val colorCompare = ic1 - ic2
        if (colorCompare != 0) {
            return colorCompare
        }

        // 颜色一样，按照标签名称
        if (TextUtils.isEmpty(p0.name)) {
            return if (TextUtils.isEmpty(p1.name)) 0 else -1
        }
        if (TextUtils.isEmpty(p1.name)) {
            return 1
        }
        return p0.name!!.compareTo(p1.name!!)
    }
}
