package cn.valmeno.xrb.board.ui.widget.dragadapter.listener;

import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import cn.valmeno.xrb.board.ui.widget.dragadapter.holder.BaseViewHolder;

/**
 * A tap on an item view of a BaseItemAdapter, handed on with the item's holder.
 */
public interface ItemClickListener extends View.OnClickListener {

    void onItemClick(BaseViewHolder holder);

    @Override
    default void onClick(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof RecyclerView) {
            onItemClick((BaseViewHolder) ((RecyclerView) parent).getChildViewHolder(view));
        }
    }
}
