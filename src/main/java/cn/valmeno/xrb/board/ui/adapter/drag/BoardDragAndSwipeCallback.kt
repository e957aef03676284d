/*
 * Drag callback for the board list. It keeps the library's move and clear handling, sets a 0.5
 * move threshold, and auto-scrolls at a fixed speed when a dragged item passes the list bounds.
 */
package cn.valmeno.xrb.board.ui.adapter.drag

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.chad.library.adapter.base.dragswipe.DragAndSwipeCallback
import com.chad.library.adapter.base.module.BaseDraggableModule

/**
 * 看板列表拖拽监听
 */
class BoardDragAndSwipeCallback constructor(draggableModule: BaseDraggableModule) :
        DragAndSwipeCallback(draggableModule) {
    override fun onMove(recyclerView: RecyclerView, source: ViewHolder, target: ViewHolder): Boolean {
        return super.onMove(recyclerView, source, target)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: ViewHolder) {
        super.clearView(recyclerView, viewHolder)
    }

    /**
     * Ignores view size and elapsed time and returns 8 px per scroll step in the overflow
     * direction. For example, -30 px out of bounds gives -8, and 0 out of bounds gives 0.
     */
    override fun interpolateOutOfBoundsScroll(recyclerView: RecyclerView, viewSize: Int, viewSizeOutOfBounds: Int,
                                              totalSize: Int, msSinceStartScroll: Long): Int {
        val direction = Math.signum(viewSizeOutOfBounds.toFloat()).toInt()
        return direction * 8
    }

    //设置拖动的移动阈值
    init {
        setMoveThreshold(0.5f)
    }



}
