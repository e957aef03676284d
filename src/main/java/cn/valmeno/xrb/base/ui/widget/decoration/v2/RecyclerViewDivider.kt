/*
 * Hands out spacing builders: the linear and grid ones come from their own decoration classes, and
 * staggeredGrid returns the Builder here. That Builder's build creates an anonymous decoration for
 * StaggeredGridLayoutManager that takes its column from each item's layout params.
 */
package cn.valmeno.xrb.base.ui.widget.decoration.v2

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * 分割线/间距的入口：线性列表、网格列表、瀑布流各自的 Builder
 */
object RecyclerViewDivider {

    @JvmStatic
    fun linear(): LinearItemDecoration.Builder = LinearItemDecoration.Builder()

    @JvmStatic
    fun grid(): GridItemDecoration.Builder = GridItemDecoration.Builder()

    @JvmStatic
    fun staggeredGrid(): Builder = Builder()

    /**
     * 瀑布流（StaggeredGridLayoutManager，垂直方向）的间距：spacing 同时设列间与行间，verticalSpacing 只设行间。
     * 列间距由各列均分，首行之上与四周不留。
     */
    class Builder {
        private var horizontalSpacing = 0
        private var verticalSpacing = 0

        fun spacing(spacing: Int): Builder {
            horizontalSpacing = spacing
            verticalSpacing = spacing
            return this
        }

        fun verticalSpacing(spacing: Int): Builder {
            verticalSpacing = spacing
            return this
        }

        fun build(): RecyclerView.ItemDecoration {
            // The values are copied when build runs, so later Builder calls do not change a
            // decoration already built.
            val h = horizontalSpacing
            val v = verticalSpacing
            return object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    // Under any other layout manager the offsets are left unset.
                    val layoutManager = parent.layoutManager as? StaggeredGridLayoutManager ?: return
                    val params = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
                    val spanCount = layoutManager.spanCount
                    // A full-span item counts as column 0 and gets no right offset, so it has
                    // nothing on either side.
                    val column = if (params.isFullSpan) 0 else params.spanIndex
                    outRect.left = column * h / spanCount
                    outRect.right = if (params.isFullSpan) 0 else h - (column + 1) * h / spanCount
                    // The first spanCount adapter positions get no top gap, such as positions 0
                    // and 1 in two columns; later items get verticalSpacing above.
                    outRect.top = if (parent.getChildAdapterPosition(view) >= spanCount) v else 0
                }
            }
        }
    }
}
