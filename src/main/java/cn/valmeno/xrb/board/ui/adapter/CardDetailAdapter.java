/*
 * Shows each string item in its row's tv_text view.
 */
package cn.valmeno.xrb.board.ui.adapter;

import cn.valmeno.xrb.board.ui.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class CardDetailAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_text, item);
    }

    /**
     * Protected, so only classes in this package or subclasses can create it.
     */
    protected CardDetailAdapter() {
        super(0);
    }
}
