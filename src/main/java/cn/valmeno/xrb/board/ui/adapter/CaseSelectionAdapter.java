/*
 * Fills each item_case_selection_view row from a TemplateClassic: its cover image loaded by Glide
 * into iv_icon, its name and its synopsis text.
 */
package cn.valmeno.xrb.board.ui.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.valmeno.xrb.board.ui.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import im.valmeno.xrb.http.kanban.model.TemplateClassic;

/**
 * 模板说明 页面适配器
 *
 */
public class CaseSelectionAdapter extends BaseQuickAdapter<TemplateClassic, BaseViewHolder> {
    public CaseSelectionAdapter() {
        super(R.layout.item_case_selection_view, null);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, TemplateClassic synopsisInfo) {
        ImageView imageView = baseViewHolder.getView(R.id.iv_icon);
        // The cover is cropped to a circle, and all disk cache variants are kept, so rebinding a
        // recycled row can reuse the cached image.
        Glide.with(getContext()).load(synopsisInfo.getCoverUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(RequestOptions.circleCropTransform())
                .into(imageView);
        baseViewHolder.setText(R.id.tv_name, synopsisInfo.getName());
        baseViewHolder.setText(R.id.tv_desc, synopsisInfo.getSynopsis());
    }


}
