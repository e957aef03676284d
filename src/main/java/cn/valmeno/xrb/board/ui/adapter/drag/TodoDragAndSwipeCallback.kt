package cn.valmeno.xrb.board.ui.adapter.drag

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import cn.valmeno.xrb.base.service.utils.QtLog
import com.chad.library.adapter.base.dragswipe.DragAndSwipeCallback
import com.chad.library.adapter.base.module.BaseDraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * todo清单拖拽监听
 */
class TodoDragAndSwipeCallback constructor(draggableModule: BaseDraggableModule) :
    DragAndSwipeCallback(draggableModule) {
    //4个都是固定ItemType的viewHolder

    private val isFixedViewType: (ViewHolder) -> Boolean = { viewHolder ->
        viewHolder.itemViewType == 268435729 ||
                viewHolder.itemViewType == 268436002 ||
                viewHolder.itemViewType == 268436275 ||
                viewHolder.itemViewType == 268436821
    }

    /**
     * Direction comes from comparing adapter positions: a target above the source means an upward
     * drag. Any target not refused below is accepted with true.
     */
    override fun onMove(recyclerView: RecyclerView, source: ViewHolder, target: ViewHolder): Boolean {
        // Checked before the type rules, so position 0 is never a drop target, whatever its type.
        if (target.adapterPosition == 0) {
            //第一个不可更改位置
            return false
        }
        // Both view types are logged on every move attempt, including ones refused afterwards.
        QtLog.logError("source itemViewType=" + source.itemViewType)
        QtLog.logError("target itemViewType=" + target.itemViewType)

        // Type rules apply only to BaseViewHolder targets; any other holder falls through to true.
        if (target is BaseViewHolder) {
            // Upward drags stop at rows of type 5 or 1, downward drags at rows of type 5 or 3, so
            // a type 5 row blocks both directions.
            if (target.adapterPosition < source.adapterPosition) {
                //向上拖动
                if (target.itemViewType == 5
                    || target.itemViewType == 1
                ) {
                   return false
                }
            } else {
                if (target.itemViewType == 5 ||
                    target.itemViewType == 3
                ) {
                    //向下拖动
                   return false
                }
            }
        }
        return true
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: ViewHolder) {
        super.clearView(recyclerView, viewHolder)
    }

    /**
     * Zero flags mean a row can be neither dragged nor swiped. Every other row gets the superclass
     * flags, shaped by the drag and swipe settings in the init block.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: ViewHolder): Int {
        return if (isFixedViewType(viewHolder)) {
            return makeMovementFlags(0, 0)
        } else {
            if (viewHolder is BaseViewHolder) {
                // Types 1, 3 and 5 are locked too, but only when the holder is a BaseViewHolder.
                if (viewHolder.itemViewType == 1 ||
                    viewHolder.itemViewType == 3 ||
                    viewHolder.itemViewType == 5
                ) {
                    //这都是不可拖拽的Item
                    return makeMovementFlags(0, 0)
                }
            }
            super.getMovementFlags(recyclerView, viewHolder)
        }
    }

    override fun interpolateOutOfBoundsScroll(
        recyclerView: RecyclerView, viewSize: Int, viewSizeOutOfBounds: Int,
        totalSize: Int, msSinceStartScroll: Long
    ): Int {
        // Ignores size and time and scrolls 20 px per step toward the overflow, faster than the
        // board list's 8 px.
        val direction = Math.signum(viewSizeOutOfBounds.toFloat()).toInt()
        return direction * 20
    }


    //设置拖动的移动阈值和方向
    init {
        // A 0.1 threshold lets a row swap after moving only a tenth of its size.
        setMoveThreshold(0.1f)
        // ACTION_STATE_IDLE is 0, so no swipe direction is allowed.
        setSwipeMoveFlags(ItemTouchHelper.ACTION_STATE_IDLE)
        setDragMoveFlags( ItemTouchHelper.UP or ItemTouchHelper.DOWN)
    }

    /**
     * Extends the box used to find overlapping drop targets by 100 px on each side.
     */
    override fun getBoundingBoxMargin(): Int {
        return 100
    }

}
