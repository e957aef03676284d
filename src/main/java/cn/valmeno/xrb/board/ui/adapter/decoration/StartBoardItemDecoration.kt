/*
 * Adds spacing around RecyclerView items. Every item gets a 12 dp right offset except the trailing
 * one or two, and items at even adapter positions also get a 14 dp bottom offset.
 */
package cn.valmeno.xrb.board.ui.adapter.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.utils.DensityUtils

class StartBoardItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val layoutManager = parent.layoutManager

        layoutManager?.apply {

            // With an even item count, the last two positions get no right offset; with an odd
            // count, only the last one. For 6 items, positions 4 and 5 stay flush; for 5 items,
            // only position 4. If no layout manager is set, no right offset is applied at all.
            if (layoutManager.itemCount % 2 == 0) {
                if (parent.getChildAdapterPosition(view) != layoutManager.itemCount - 1
                    &&
                    parent.getChildAdapterPosition(view) != layoutManager.itemCount - 2
                ) {
                    outRect.right = DensityUtils.dp2px(view.context, 12f)
                }
            } else {
                if (parent.getChildAdapterPosition(view) != layoutManager.itemCount - 1
                ) {
                    outRect.right = DensityUtils.dp2px(view.context, 12f)
                }
            }

        }
        // Bottom spacing depends only on position parity, so positions 0, 2 and 4 get it. It runs
        // outside the layout-manager check. A detached view reports -1, whose remainder is -1, so
        // it gets none.
        if (parent.getChildAdapterPosition(view) % 2 == 0) {
            outRect.bottom = DensityUtils.dp2px(view.context, 14f)
        }
    }
}
