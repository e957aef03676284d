/*
 * Forwards each touch on the view it is set on to the holder's item view and returns whether that
 * view handled it.
 */
package cn.valmeno.xrb.board.ui.adapter

import android.view.MotionEvent
import android.view.View

import com.chad.library.adapter.base.viewholder.BaseViewHolder

class HolderTouchListener(private val holder: BaseViewHolder) : View.OnTouchListener {


    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // 交给条目自身处理触摸事件
        return holder.itemView.onTouchEvent(event)
    }
}
