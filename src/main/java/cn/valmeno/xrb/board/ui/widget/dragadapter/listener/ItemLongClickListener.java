package cn.valmeno.xrb.board.ui.widget.dragadapter.listener;

import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import cn.valmeno.xrb.board.ui.widget.dragadapter.holder.BaseViewHolder;

/**
 * A long press on an item view of a BaseItemAdapter, handed on with the item's holder; the press is
 * consumed.
 */
public abstract class ItemLongClickListener implements View.OnLongClickListener {

    public abstract void onItemLongClick(BaseViewHolder holder);

    @Override
    public boolean onLongClick(View view) {
        ViewParent parent = view.getParent();
        if (!(parent instanceof RecyclerView)) {
            return false;
        }
        onItemLongClick((BaseViewHolder) ((RecyclerView) parent).getChildViewHolder(view));
        return true;
    }
}
