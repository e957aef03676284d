/*
 * Holds an optional click listener and long-click listener for one adapter item; the setters
 * return this for chaining, and the getters return null until set.
 */
package cn.valmeno.xrb.board.ui.widget.dragadapter.holder;

import cn.valmeno.xrb.board.ui.widget.dragadapter.listener.ItemClickListener;
import cn.valmeno.xrb.board.ui.widget.dragadapter.listener.ItemLongClickListener;

/**
 * adapter item事件监听器
 */
public class ItemListeners {

    private ItemClickListener clickListener;

    private ItemLongClickListener longClickListener;

    public ItemListeners() {
    }

    /**
     * ViewHolderManager.bindViewHolder hands these getters straight to the item view, so on a
     * clickable item a null listener removes any earlier handler.
     */
    public ItemClickListener getClickListener() {
        return clickListener;
    }

    public ItemListeners setClickListener(
            ItemClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public ItemLongClickListener getLongClickListener() {
        return longClickListener;
    }

    public ItemListeners setLongClickListener(
            ItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
        return this;
    }

    /**
     * 不做任何处理，返回自身
     */
    public ItemListeners setPosition(int position){
        return this;
    }
}
