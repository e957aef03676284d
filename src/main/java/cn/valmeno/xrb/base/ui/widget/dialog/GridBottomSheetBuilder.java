/*
 * Builds a bottom sheet that shows icon-and-title items in a three-column grid, with an optional
 * cancel row below. Callers queue items and options through the chainable setters, then call
 * build(), which creates the QMUIBottomSheetV2 first and only then inflates the content, so the
 * click handlers can refer to that sheet. Item taps and the cancel tap both go to one
 * GridItemListener, together with the sheet.
 */
package cn.valmeno.xrb.base.ui.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valmeno.xrb.base.ui.R;
import cn.valmeno.xrb.base.ui.widget.dialog.data.GridItemData;
import cn.valmeno.xrb.base.ui.widget.dialog.ext.QMUIBottomSheetV2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 网格布局的BottomSheetBuilder
 */
public class GridBottomSheetBuilder {

    private Context context;
    /**
     * Set only by build(). The click handlers read it at tap time, so they act on the sheet made
     * by the latest build() call.
     */
    private QMUIBottomSheetV2 bottomSheet;
    private RecyclerView recyclerView;
    private BaseQuickAdapter adapter;
    private List<GridItemData> items;
    private GridItemListener listener;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * False by default, so the cancel row stays hidden unless setShowCancel(true) is called before
     * build().
     */
    private boolean showCancel;

    public GridBottomSheetBuilder(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Called only from build(), after bottomSheet exists. The grid is fixed at three columns, so
     * seven items fill two full rows and leave one item on a third row.
     */
    private View createContentView() {
        View view = View.inflate(this.context, this.getLayoutId(), null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this.context, 3));
        adapter = new GridItemAdapter(this.items);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                if (listener != null) {
                    // position is the item's index in items, in the order addItem was called.
                    // Tapping an item does not dismiss the sheet.
                    listener.onItemClick2(bottomSheet, view, position);
                }
            }
        });
        View cancelView = view.findViewById(R.id.ll_cancel);//取消按钮
        cancelView.setVisibility(View.GONE);//默认关闭
        if (showCancel) {
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is dismissed before onCancel runs, so the listener does not need
                    // to dismiss it.
                    bottomSheet.dismiss();
                    if (listener != null) {
                        listener.onCancel(bottomSheet);
                    }
                }
            });
        }
        recyclerView.setAdapter(adapter);

        return view;
    }

    public GridBottomSheetBuilder addItem(String text, int icon) {
        // An icon of 0 is not a valid resource id. In that case the item gets a null drawable
        // instead of a lookup, and its cell shows no image.
        Drawable drawable = icon != 0 ? ContextCompat.getDrawable(this.context, icon) : null;
        GridItemData gridItemData = new GridItemData(text, drawable);
        this.items.add(gridItemData);
        return this;
    }

    /**
     * Subclasses may return another layout. It must still hold views with the ids recyclerView and
     * ll_cancel, because createContentView looks both up and uses them without a null check.
     */
    protected int getLayoutId() {
        return R.layout.kbui_bottom_sheet_grid;
    }

    public GridBottomSheetBuilder setListener(GridItemListener listener) {
        this.listener = listener;
        return this;
    }

    public GridBottomSheetBuilder setShowCancel(boolean show) {
        this.showCancel = show;
        return this;
    }

    public QMUIBottomSheetV2 build() {
        this.bottomSheet = new QMUIBottomSheetV2(this.context);
        View view = this.createContentView();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The content spans the sheet's width and is
        // as tall as its rows.
        this.bottomSheet.setSheetContent(view, new LinearLayout.LayoutParams(-1, -2));
        if (this.dismissListener != null) {
            this.bottomSheet.setOnDismissListener(this.dismissListener);
        }
        return this.bottomSheet;
    }

    private static class GridItemAdapter extends BaseQuickAdapter<GridItemData, BaseViewHolder> {

        public GridItemAdapter(@Nullable List<GridItemData> data) {
            super(R.layout.kbui_bottom_sheet_grid_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, GridItemData item) {
            helper.setText(R.id.grid_item_title, item.getText());
            ImageView iv_icon = helper.getView(R.id.grid_item_image);
            iv_icon.setImageDrawable(item.getDrawable());
        }
    }

    /**
     * Both callbacks receive the sheet so that the handler can dismiss it.
     */
    public interface GridItemListener {
        void onItemClick2(QMUIBottomSheetV2 bottomSheet, View view, int position);

        void onCancel(QMUIBottomSheetV2 bottomSheet);
    }
}
