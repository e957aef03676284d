/*
 * Adds dividerSize after each item along the list direction, on the right for a horizontal
 * LinearLayoutManager and below otherwise, skipping the last item and views without an adapter
 * position. Built through Builder, which RecyclerViewDivider.linear() also returns.
 */
package cn.valmeno.xrb.base.ui.widget.decoration.v2

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * LinearLayoutManager 的条目间隔：相邻条目之间留 dividerSize，沿列表方向，末项之后不留。
 */
class LinearItemDecoration(builder: Builder) : RecyclerView.ItemDecoration() {

    private val dividerSize: Int = builder.dividerSize

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION || position == state.itemCount - 1) {
            return
        }
        // A missing or non-linear layout manager reads as not horizontal, so the gap goes below
        // the item.
        val horizontal = (parent.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.HORIZONTAL
        if (horizontal) outRect.right = dividerSize else outRect.bottom = dividerSize
    }

    class Builder {
        var dividerSize = 0

        fun dividerSize(size: Int): Builder {
            dividerSize = size
            return this
        }

        fun build(): LinearItemDecoration = LinearItemDecoration(this)
    }
}
