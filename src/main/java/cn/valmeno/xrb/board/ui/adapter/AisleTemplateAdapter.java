/*
 * Binds each TemplateInfo to an item_select_template row, showing only its name in tv_content.
 */
package cn.valmeno.xrb.board.ui.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valmeno.xrb.board.ui.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import im.valmeno.xrb.http.kanban.model.TemplateInfo;

import java.util.List;

/**
 * 看板模版
 *
 */

public class AisleTemplateAdapter extends BaseQuickAdapter<TemplateInfo, BaseViewHolder> {

    /**
     * The no-argument form starts empty by passing null as the list to the parent adapter.
     */
    public AisleTemplateAdapter() {
        this(null);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, TemplateInfo templateInfo) {
        baseViewHolder.setText(R.id.tv_content,templateInfo.getName());
    }

    public AisleTemplateAdapter(@Nullable List<TemplateInfo> data) {
        super(R.layout.item_select_template, data);
    }

    /**
     * Only delegates to the parent and returns its draggable module unchanged.
     */
    @Override
    public BaseDraggableModule addDraggableModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return super.addDraggableModule(baseQuickAdapter);
    }
}
