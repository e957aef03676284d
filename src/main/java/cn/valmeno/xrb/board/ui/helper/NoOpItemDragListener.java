/*
 * Satisfies the adapter library's drag-listener contract while ignoring every drag event, for
 * callers that must pass a listener but need no reaction to drag start, movement or end.
 */
package cn.valmeno.xrb.board.ui.helper;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemDragListener;

// 空的拖拽监听
public class NoOpItemDragListener implements OnItemDragListener {
    @Override // com.chad.library.adapter.base.listener.OnItemDragListener
    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override // com.chad.library.adapter.base.listener.OnItemDragListener
    public void onItemDragMoving(RecyclerView.ViewHolder viewHolder, int i, RecyclerView.ViewHolder viewHolder2,
                                 int i2) {
    }

    @Override // com.chad.library.adapter.base.listener.OnItemDragListener
    public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int i) {
    }
}
