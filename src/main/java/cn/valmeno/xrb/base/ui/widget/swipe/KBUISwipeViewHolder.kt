/*
 * A typealias names QMUI's swipe action, and a BRVAH view holder keeps a per-row list of them.
 */
package cn.valmeno.xrb.base.ui.widget.swipe

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction

/** 侧滑时露出的一个操作（QMUI 的 QMUISwipeAction） */
typealias SwipeHelper = QMUISwipeAction

/**
 * 带侧滑操作的 BRVAH ViewHolder：记下这一行可露出的操作，按加入的顺序
 */
open class KBUISwipeViewHolder(view: View) : BaseViewHolder(view) {
    /**
     * Nothing in this class clears it; entries stay until a caller removes them.
     */
    val swipeActions = mutableListOf<SwipeHelper>()

    /** 空的操作不加入 */
    fun addSwipeHelper(helper: SwipeHelper?) {
        if (helper != null) swipeActions.add(helper)
    }
}
