package cn.valmeno.xrb.board.ui.widget.dragadapter.helper

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.board.ui.widget.dragadapter.BaseItemAdapter
import cn.valmeno.xrb.board.ui.widget.dragadapter.base.DragItemBase
import cn.valmeno.xrb.board.ui.widget.dragadapter.base.Draggable
import cn.valmeno.xrb.board.ui.widget.dragadapter.holder.BaseViewHolder

/**
 * Drags an item of a nested list (a BaseItemAdapter inside an item of [board]) to another place in
 * its list or into another nested list. The item moves in the lists as the finger moves; the
 * touches reach it through [onTouchEvent], which the activity calls from dispatchTouchEvent. The
 * finger near the board's left or right edge scrolls the board.
 *
 * @param listRecyclerId id of the nested RecyclerView in each item of the board
 */
class DragHelper(
    private val board: RecyclerView,
    private val listRecyclerId: Int,
    private val listener: OnDragListener,
) {

    interface OnDragListener {
        /**
         * The item was dropped at [toIndex] of the list in board item [toPosition]; it was picked
         * up from board item [fromPosition].
         */
        fun onDragFinished(fromPosition: Int, toPosition: Int, item: Any, toIndex: Int)
    }

    private var item: Any? = null
    private var adapter: BaseItemAdapter? = null
    private var fromPosition = -1
    private var fromIndex = -1
    private var position = -1
    private var index = -1

    fun startDrag(holder: BaseViewHolder) {
        val data = holder.data
        val list = holder.itemView.parent as? RecyclerView ?: return
        if (data !is Draggable || !data.isCanDrag) return
        val boardHolder = board.findContainingViewHolder(list) ?: return
        item = data
        adapter = list.adapter as? BaseItemAdapter
        fromPosition = boardHolder.adapterPosition
        fromIndex = holder.adapterPosition
        position = fromPosition
        index = fromIndex
    }

    /**
     * Returns true while an item is dragged: the touch is the drag's and goes nowhere else.
     */
    fun onTouchEvent(event: MotionEvent): Boolean {
        val dragged = item ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> moveTo(dragged, event.rawX, event.rawY)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                item = null
                if (position != fromPosition || index != fromIndex) {
                    listener.onDragFinished(fromPosition, position, dragged, index)
                }
            }
        }
        return true
    }

    private fun moveTo(dragged: Any, rawX: Float, rawY: Float) {
        val boardXY = IntArray(2)
        board.getLocationOnScreen(boardXY)
        val x = rawX - boardXY[0]
        val edge = board.width / 8
        if (x < edge) board.scrollBy(-edge / 4, 0) else if (x > board.width - edge) board.scrollBy(edge / 4, 0)
        val boardChild = board.findChildViewUnder(x, rawY - boardXY[1]) ?: return
        val targetPosition = board.getChildAdapterPosition(boardChild)
        val target = boardChild.findViewById<RecyclerView>(listRecyclerId) ?: return
        val targetAdapter = target.adapter as? BaseItemAdapter ?: return
        val targetIndex = indexUnder(target, rawY)
        if (targetIndex == -1) return
        if (targetPosition == position) {
            if (targetIndex == index || (dragged as? Draggable)?.isCanMove != true) return
            val items = targetAdapter.items
            val to = targetIndex.coerceAtMost(items.size - 1)
            items.add(to, items.removeAt(index))
            targetAdapter.notifyItemMoved(index, to)
            index = to
        } else {
            if ((dragged as? DragItemBase)?.isCanChangeRecycler != true) return
            val sourceAdapter = adapter ?: return
            sourceAdapter.items.removeAt(index)
            sourceAdapter.notifyItemRemoved(index)
            targetAdapter.items.add(targetIndex, dragged)
            targetAdapter.notifyItemInserted(targetIndex)
            adapter = targetAdapter
            position = targetPosition
            index = targetIndex
        }
    }

    /**
     * The place under rawY in list: the item there, the start above the first item shown, the end
     * below the last one, or -1 in the gap between two items.
     */
    private fun indexUnder(list: RecyclerView, rawY: Float): Int {
        val listXY = IntArray(2)
        list.getLocationOnScreen(listXY)
        val y = rawY - listXY[1]
        val child: View? = list.findChildViewUnder(list.width / 2f, y)
        if (child != null) return list.getChildAdapterPosition(child)
        val first = list.getChildAt(0) ?: return 0
        return when {
            y < first.top -> list.getChildAdapterPosition(first)
            y > list.getChildAt(list.childCount - 1).bottom -> list.adapter?.itemCount ?: 0
            else -> -1
        }
    }
}
