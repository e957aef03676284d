/*
 * Static helpers over a GridLayoutManager's SpanSizeLookup, each passing the manager's current
 * spanCount where the lookup needs it.
 */
package cn.valmeno.xrb.base.ui.widget.decoration.v2

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * GridLayoutManager 的 span 查询，读的是其 SpanSizeLookup
 */
object GridSpanUtils {

    /** 列表的条目数，没有 adapter 时为 0 */
    @JvmStatic
    fun getItemCount(parent: RecyclerView): Int = parent.adapter?.itemCount ?: 0

    /**
     * The item's span position within its row or column, from 0 to spanCount-1.
     */
    @JvmStatic
    fun getSpanIndex(layoutManager: GridLayoutManager, position: Int): Int =
        layoutManager.spanSizeLookup.getSpanIndex(position, layoutManager.spanCount)

    /**
     * How many spans the item at position takes; the default lookup gives 1.
     */
    @JvmStatic
    fun getSpanSize(layoutManager: GridLayoutManager, position: Int): Int =
        layoutManager.spanSizeLookup.getSpanSize(position)

    /** 条目所在的行（垂直方向）或列（水平方向）；非网格布局时为 -1 */
    @JvmStatic
    fun getSpanGroupIndex(parent: RecyclerView, position: Int): Int {
        // A missing layout manager and a non-grid one both give -1 here.
        val layoutManager = parent.layoutManager as? GridLayoutManager ?: return -1
        return layoutManager.spanSizeLookup.getSpanGroupIndex(position, layoutManager.spanCount)
    }
}
