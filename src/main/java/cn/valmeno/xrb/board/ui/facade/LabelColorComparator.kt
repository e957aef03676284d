/*
 * Orders labels by the index of their color in a supplied list. Labels whose color is absent come
 * before all listed ones and compare equal to each other. Labels with the same listed color are
 * ordered by name, with empty or null names first.
 */
package cn.valmeno.xrb.board.ui.facade

import android.text.TextUtils
import cn.valmeno.xrb.board.sdk.model.BoardLabelDTO

internal class LabelColorComparator(private val colors: List<Int>) : Comparator<BoardLabelDTO> {
    override fun compare(p0: BoardLabelDTO, p1: BoardLabelDTO): Int {
        val position1 = colors.indexOf(p0.color)
        val position2 = colors.indexOf(p1.color)
        if (position1 != -1) {
            return if (position2 == -1) {
                1
            } else {
                // Example: with colors [5, 9], a color-9 label (index 1) compared with a color-5
                // label (index 0) gives 1 - 0 = 1, so it sorts after it.
                val colorValue = position1 - position2
                if (colorValue == 0) {
                    if (!TextUtils.isEmpty(p0.name)) {
                        return if (TextUtils.isEmpty(p1.name)) {
                            1
                        } else {
                            p0.name!!.compareTo(p1.name!!)
                        }
                    }
                    if (TextUtils.isEmpty(p1.name)) 0 else -1
                } else {
                    colorValue
                }
            }
        }
        return if (position2 == -1) 0 else -1
    }
}
