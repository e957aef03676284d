/*
 * A RecyclerView holder carrying a public data object and a ViewHolderManager, both assigned by
 * other code; nothing here sets them.
 */
package cn.valmeno.xrb.board.ui.widget.dragadapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder基类
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public Object data;

    public ViewHolderManager manager;   //创建该ViewHolder的管理器

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public Object getData() {
        return data;
    }

    /**
     * Returns RecyclerView.NO_POSITION (-1) while the holder has no current adapter position.
     */
    public int getItemPosition(){
        return getAdapterPosition();
    }

    public ViewHolderManager getManager() {
        return manager;
    }
}
