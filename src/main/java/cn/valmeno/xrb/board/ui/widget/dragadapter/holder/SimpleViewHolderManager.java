/*
 * Creates each holder as a plain BaseViewHolder around the view inflated from getLayoutId, so
 * subclasses only supply the layout and bindItem.
 */
package cn.valmeno.xrb.board.ui.widget.dragadapter.holder;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * 简单ViewHolderManager
 *
 * @param <T> item数据模型类型
 */
public abstract class SimpleViewHolderManager<T> extends ViewHolderManager<T, BaseViewHolder> {

    @Override
    @NonNull
    public BaseViewHolder createViewHolder(@NonNull ViewGroup parent) {
        BaseViewHolder holder = new BaseViewHolder(inflateItemView(parent));
        // Runs once per created holder, before any bind.
        onViewHolderCreated(holder);
        return holder;
    }

    /**
     * ViewHolder创建完毕后的回调
     */
    protected void onViewHolderCreated(@NonNull BaseViewHolder holder) {

    }
}
