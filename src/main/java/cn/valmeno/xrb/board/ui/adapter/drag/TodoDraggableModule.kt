package cn.valmeno.xrb.board.ui.adapter.drag

import androidx.recyclerview.widget.ItemTouchHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseDraggableModule

class TodoDraggableModule(baseQuickAdapter: BaseQuickAdapter<*, *>) :
    BaseDraggableModule(baseQuickAdapter) {

    /**
     * The callback is assigned before the helper because the helper is constructed from it.
     */
    init {
        itemTouchHelperCallback = TodoDragAndSwipeCallback(this)
        itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
    }


}
