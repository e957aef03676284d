/*
 * Reserves spacing and draws dividers for RecyclerView grids laid out by GridLayoutManager, in
 * either orientation. getItemOffsets splits one divider thickness across the cells of each row
 * (vertical) or column (horizontal), so cells with the same span size get the same total offset.
 * onDraw paints the shared divider Drawable into those gaps, and both passes round the divider
 * size the same way. includeEdge adds gaps on the outer sides; without it the last row or column
 * gets no trailing gap. A full-span item whose span group index is in excludedPositions gets no
 * trailing gap either.
 */
package cn.valmeno.xrb.base.ui.widget.decoration.v2

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.collection.ArraySet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * GridLayoutManager 网格分割线
 */
class GridItemDecoration(builder: Builder) : RecyclerView.ItemDecoration() {

    private val spacing: Int = builder.spacing
    private val hideDivider: Boolean = builder.hideDivider //是否隐藏分割线
    private val divider: Drawable = builder.divider // 分割线的样式Drawable
    private val width: Int = builder.width // ColorDrawable 时分割线的宽度
    private val height: Int = builder.height// ColorDrawable 时分割线的高度
    private val includeEdge: Boolean = builder.includeEdge
    /**
     * Holds span group indices, not adapter positions, because isExcludedPosition looks up
     * GridSpanUtils.getSpanGroupIndex. It is the builder's own set object, so later additions
     * through the builder still apply.
     */
    private val excludedPositions: ArraySet<Int> = builder.excludedPositions

    private val dividerHeight: Int
        get() = if (divider is ColorDrawable) height else divider.intrinsicHeight

    private val dividerWidth: Int
        get() = if (divider is ColorDrawable) width else divider.intrinsicWidth

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        // Used as the adapter's item count: isLastSpanRow compares it with adapter positions. With
        // no items, no offsets are set.
        val totalSpanCount = GridSpanUtils.getItemCount(parent)
        if (totalSpanCount == 0) {
            return
        }
        val childAdapterPosition = parent.getChildAdapterPosition(view)
        // Views with NO_POSITION (-1) keep the zero offsets set by super.
        if (childAdapterPosition == -1) {
            return
        }
        val layoutManager = parent.layoutManager
        // Layout managers other than GridLayoutManager also keep the offsets from super.
        if (layoutManager is GridLayoutManager) {
            val spanCount = layoutManager.spanCount
            val spanIndex = GridSpanUtils.getSpanIndex(layoutManager, childAdapterPosition)
            val spanSize = GridSpanUtils.getSpanSize(layoutManager, childAdapterPosition)
            var dividerHeight = dividerHeight
            var dividerWidth = dividerWidth
            if (layoutManager.orientation == GridLayoutManager.VERTICAL) {
                // Rounding down to a multiple of spanCount keeps the split below exact. For
                // example, 10 with 3 spans becomes 9.
                if (dividerWidth % spanCount != 0) {
                    // 取 spanCount 的整数倍，便于平分
                    dividerWidth = dividerWidth / spanCount * spanCount
                }
                //平分间距 dividerWidth * (spanCount ± 1) / spanCount
                val commonSpaceWidth = if (spanSize == spanCount)
                    if (includeEdge) dividerWidth * 2 else 0
                else
                    dividerWidth * (spanCount - (if (includeEdge) -1 else 1)) / spanCount
                // Left grows by dividerWidth per span, minus what earlier cells already took. With
                // 3 spans and divider 9, the share is 9*4/3 = 12, and left/right come out as 9/3,
                // 6/6 and 3/9. The outer edges and each inner gap are therefore all 9. A full-span
                // item gets 18, split 9/9.
                if (includeEdge) {
                    outRect.left = dividerWidth * (spanIndex + 1) - commonSpaceWidth * spanIndex
                    outRect.right = commonSpaceWidth - outRect.left
                    // Span index equals the adapter position only for first-row items while every
                    // earlier item takes one span, so only those get a top gap.
                    outRect.top = if (spanIndex == childAdapterPosition) dividerHeight else 0
                    // 排除的整行不留间距
                    if (spanSize == spanCount && isExcludedPosition(childAdapterPosition, parent)) {
                        outRect.bottom = 0
                    } else {
                        outRect.bottom = dividerHeight
                    }
                } else {
                    // Without edges the share is 9*2/3 = 6 (3 spans, divider 9), split as 0/6, 3/3
                    // and 6/0. That gives 9-wide inner gaps and none on the outer sides; a
                    // full-span item gets 0.
                    outRect.left = spanIndex * (dividerWidth - commonSpaceWidth)
                    outRect.right = commonSpaceWidth - outRect.left
                    outRect.top = 0
                    // 排除的整行不留间距
                    if (spanSize == spanCount && isExcludedPosition(childAdapterPosition, parent)) {
                        outRect.bottom = 0
                    } else {
                        // Without edges the last row gets no bottom gap; isLastSpanRow decides
                        // which row that is.
                        outRect.bottom = if (isLastSpanRow(childAdapterPosition, totalSpanCount, spanCount, layoutManager)) 0 else dividerHeight
                    }
                }
            } else {
                // Same scheme with the axes swapped: dividerHeight is split among the spans of a
                // column, and dividerWidth separates the columns.
                if (dividerHeight % spanCount != 0) {
                    dividerHeight = dividerHeight / spanCount * spanCount
                }

                //平分间距 dividerHeight * (spanCount ± 1) / spanCount
                val commonSpaceHeight = if (spanSize == spanCount)
                    if (includeEdge) dividerHeight * 2 else 0
                else
                    dividerHeight * (spanCount - (if (includeEdge) -1 else 1)) / spanCount
                if (includeEdge) {
                    outRect.top = dividerHeight * (spanIndex + 1) - commonSpaceHeight * spanIndex
                    outRect.bottom = commonSpaceHeight - outRect.top
                    // Only first-column items (span index equal to position) get a leading left
                    // gap.
                    outRect.left = if (spanIndex == childAdapterPosition) dividerWidth else 0
                    // 排除的整行不留间距
                    if (spanSize == spanCount && isExcludedPosition(childAdapterPosition, parent)) {
                        outRect.right = 0
                    } else {
                        outRect.right = dividerWidth
                    }
                } else {
                    outRect.top = spanIndex * (dividerHeight - commonSpaceHeight)
                    outRect.bottom = commonSpaceHeight - outRect.top
                    outRect.left = 0
                    // 排除的整行不留间距
                    if (spanSize == spanCount && isExcludedPosition(childAdapterPosition, parent)) {
                        outRect.right = 0
                    } else {
                        outRect.right = if (isLastSpanRow(childAdapterPosition, totalSpanCount, spanCount, layoutManager)) 0 else dividerWidth
                    }
                }
            }
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)
        val totalSpanCount = GridSpanUtils.getItemCount(parent)
        // Hidden dividers skip drawing only; getItemOffsets still reserves the gaps.
        if (hideDivider || totalSpanCount == 0) {
            return
        }
        val layoutManager = parent.layoutManager
        if (layoutManager is GridLayoutManager) {
            val spanCount = layoutManager.spanCount
            var dividerHeight = dividerHeight
            var dividerWidth = dividerWidth
            val isVertical = layoutManager.orientation == GridLayoutManager.VERTICAL
            if (isVertical) {
                // Uses the same rounding as getItemOffsets, so the drawn strips line up with the
                // reserved gaps.
                if (dividerWidth % spanCount != 0) {
                    dividerWidth = dividerWidth / spanCount * spanCount
                }
            } else {
                if (dividerHeight % spanCount != 0) {
                    dividerHeight = dividerHeight / spanCount * spanCount
                }
            }
            val childCount = parent.childCount
            for (index in 0 until childCount) {
                val childView = parent.getChildAt(index)
                val childAdapterPosition = parent.getChildAdapterPosition(childView)
                if (childAdapterPosition == -1) {
                    // Skips a child without an adapter position; later children still get their
                    // dividers in this pass.
                    continue
                }
                val spanIndex = GridSpanUtils.getSpanIndex(layoutManager, childAdapterPosition)
                val spanSize = GridSpanUtils.getSpanSize(layoutManager, childAdapterPosition)
                val params = childView.layoutParams as RecyclerView.LayoutParams
                // In a vertical grid with edges, the first span's strip also reaches left over the
                // leading edge gap.
                val startSpaceWidth = if (includeEdge && spanIndex == 0 && isVertical) dividerWidth else 0
                val endSpaceWidth = when {
                    // Without edges, the cell ending a row has no trailing gap, so its bottom
                    // strip stops at its right side.
                    !includeEdge && spanIndex + spanSize == spanCount -> 0
                    else -> dividerWidth
                }
                // Can be true only without edges, matching the offsets that leave out that row's
                // trailing gap.
                val isLastSpanRow = !includeEdge && isLastSpanRow(childAdapterPosition, totalSpanCount, spanCount, layoutManager)
                val endSpaceWidth2 = if (isLastSpanRow) 0 else dividerWidth

                //在 垂直情况下  水平距离为  endSpaceWidth 、非垂直情况下为 endSpaceWidth2
                val width = childView.right + params.rightMargin + if (isVertical) endSpaceWidth else endSpaceWidth2
                val left = childView.left - params.leftMargin - startSpaceWidth
                val startSpaceHeight = if (includeEdge && spanIndex == 0 && !isVertical) dividerHeight else 0
                val top = childView.top - params.topMargin - startSpaceHeight
                val endSpaceHeight = childView.bottom + params.bottomMargin
                val bottom = endSpaceHeight + dividerHeight
                val endRight = childView.right + params.rightMargin
                val startEndLeft = endRight + dividerWidth
                val isLeftSpan0NoSpace = spanIndex + spanSize == spanCount && !includeEdge
                val isLeftSpanFullSpaceAndIncludeEdge = spanSize == spanCount && isExcludedPosition(childAdapterPosition, parent)
                // Bottom strip. In a vertical grid it is skipped for excluded full-span items and
                // for the last row. In a horizontal grid it is skipped for the cell that ends a
                // column when edges are off.
                if ((!isLeftSpanFullSpaceAndIncludeEdge || !isVertical)
                        && (!isLeftSpan0NoSpace || isVertical) && (!isLastSpanRow || !isVertical)) {
                    //绘制底部水平分割线
                    divider.setBounds(left, endSpaceHeight, width, bottom)
                    // Drawn at once, because the next setBounds on this shared Drawable moves it.
                    divider.draw(canvas)
                }
                // Right strip, the mirror case. In a vertical grid it is skipped for the cell
                // ending a row when edges are off. In a horizontal grid it is skipped for excluded
                // full-span items and for the last column.
                if ((!isLeftSpanFullSpaceAndIncludeEdge || isVertical)
                        && (!isLeftSpan0NoSpace || !isVertical) && (!isLastSpanRow || isVertical)) {
                    //绘制右侧垂直分割线
                    divider.setBounds(endRight, top, startEndLeft, endSpaceHeight)
                    divider.draw(canvas)
                }
                if (isVertical) {//垂直情况下 绘制
                    // Edge strips appear only with includeEdge: a left strip for span 0, and a top
                    // strip for first-row items. At span 0 the top strip reaches back over the
                    // corner.
                    if (includeEdge && spanIndex == 0) {
                        //绘制左侧垂直分割线
                        val boundLeft = childView.left - params.leftMargin - dividerWidth
                        val boundRight = childView.left - params.leftMargin
                        val boundTop = childView.top - params.topMargin
                        val boundBottom = childView.bottom + params.bottomMargin
                        divider.setBounds(boundLeft, boundTop, boundRight, boundBottom)
                        divider.draw(canvas)
                    }
                    if (includeEdge && spanIndex == childAdapterPosition) {
                        //绘制顶部水平分割线
                        val boundLeft = childView.left - params.leftMargin - if (spanIndex == 0) dividerWidth else 0
                        val boundRight = childView.right + params.rightMargin + dividerWidth
                        val boundTop = childView.top - params.topMargin - dividerHeight
                        val boundBottom = childView.top - params.topMargin
                        divider.setBounds(boundLeft, boundTop, boundRight, boundBottom)
                        divider.draw(canvas)
                    }
                } else {
                    // The roles swap here: span 0 gets the top strip, and first-column items get
                    // the left strip, which runs dividerHeight below the item to fill the corner.
                    if (includeEdge && spanIndex == 0) {
                        //绘制顶部水平分割线
                        val boundLeft = childView.left - params.leftMargin - dividerWidth
                        val boundRight = childView.right + params.rightMargin + dividerWidth
                        val boundTop = childView.top - params.topMargin - dividerHeight
                        divider.setBounds(boundLeft, boundTop, boundRight, boundTop + dividerHeight)
                        divider.draw(canvas)
                    }
                    if (includeEdge && spanIndex == childAdapterPosition) {
                        //绘制左侧垂直分割线
                        val boundLeft = childView.left - params.leftMargin - dividerWidth
                        val boundRight = childView.left - params.leftMargin
                        val boundTop = childView.top - params.topMargin
                        val boundBottom = childView.bottom + params.bottomMargin + dividerHeight
                        divider.setBounds(boundLeft, boundTop, boundRight, boundBottom)
                        divider.draw(canvas)
                    }
                }
            }
        }
    }

    private fun isExcludedPosition(childAdapterPosition: Int, parent: RecyclerView): Boolean {
        val spanGroupIndex = GridSpanUtils.getSpanGroupIndex(parent, childAdapterPosition)
        return excludedPositions.contains(spanGroupIndex)
    }

    /**
     * The last position is always in the last row, and otherwise only the final spanCount
     * positions can be. The loop scans back from count-2 for the nearest item that ends a row;
     * positions after it are in the last row. With 7 items in 3 one-span columns, position 5 ends
     * a row, so 5 gives false and 6 gives true. If no row end is found, any valid position counts
     * as last.
     */
    private fun isLastSpanRow(childAdapterPosition: Int, totalSpanCount: Int, spanCount: Int, layoutManager: GridLayoutManager): Boolean {
        if (childAdapterPosition == totalSpanCount - 1) {
            return true
        }
        if (totalSpanCount - 1 - childAdapterPosition < spanCount) {
            for (i in totalSpanCount - 1 - 1 downTo totalSpanCount - 1 - spanCount) {
                if (GridSpanUtils.getSpanIndex(layoutManager, i) + GridSpanUtils.getSpanSize(layoutManager, i) == spanCount) {
                    return childAdapterPosition > i
                }
            }
            // 未找到行尾时视为处于最后一行
            return childAdapterPosition > -1
        }
        return false
    }

    /**
     * Mutable settings read once by the decoration's constructor. The defaults, a transparent
     * ColorDrawable with width and height 0, give zero offsets until a size is set.
     */
    class Builder {
        var hideDivider = false
        var divider: Drawable = ColorDrawable(Color.TRANSPARENT)
        var spacing = 0
        @JvmField
        var width = 0
        @JvmField
        var height = 0
        var includeEdge = false
        /**
         * Callers add span group indices here directly before or after build.
         */
        val excludedPositions = ArraySet<Int>(1)

        fun setWidth(width: Int): Builder {
            this.width = width
            return this
        }

        fun setHeight(height: Int): Builder {
            this.height = height
            return this
        }

        fun build(): GridItemDecoration = GridItemDecoration(this)

    }
}
