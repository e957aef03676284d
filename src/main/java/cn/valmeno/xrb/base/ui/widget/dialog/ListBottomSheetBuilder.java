/*
 * Builds a bottom sheet holding a vertical list of text rows under an optional title, with
 * caller-supplied header and footer views and an optional cancel row as the last footer. build()
 * creates the QMUIBottomSheetV2. createContentView then inflates the layout, attaches the headers,
 * footers and cancel row, caps the list height when the estimated content would pass half the
 * screen, and sets an adapter that reads the builder's items list. In single-choice mode a mark is
 * shown on the selected row. Row taps and the cancel tap go to one ListItemListener.
 */
package cn.valmeno.xrb.base.ui.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import cn.valmeno.xrb.base.service.utils.DensityUtils;
import cn.valmeno.xrb.base.ui.R;
import cn.valmeno.xrb.base.ui.widget.dialog.data.ListItemData;
import cn.valmeno.xrb.base.ui.widget.dialog.ext.QMUIBottomSheetV2;

import com.qmuiteam.qmui.util.QMUILangHelper;

import java.util.ArrayList;
import java.util.List;

public class ListBottomSheetBuilder {

    private Context context;
    private QMUIBottomSheetV2 bottomSheet;
    /**  是否支持单选 */
    private boolean singleChoice;
    private TextView titleView;
    private ListView listView;
    private String title;
    private List<ListItemData> items;
    private ListItemListener listener;
    /**
     * While this is false, the cancel row does not dismiss the sheet itself. Dismissing is left to
     * the listener's onCancel, as SimpleListItemListener does.
     */
    private boolean dismissOnCancel = false;
    private ListItemAdapter adapter;
    private List<View> headerViews;
    private List<View> footerViews;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * True by default, so the cancel row is added unless setShowCancelView(false) is called.
     */
    private boolean showCancelView = true;
    /**
     * Starts at 0 and is always handed to the adapter. A single-choice sheet therefore marks the
     * first row unless setSelectedIndex is called, and -1 shows no mark.
     */
    private int selectedIndex;

    public ListBottomSheetBuilder(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        this.headerViews = new ArrayList<>();
        this.footerViews = new ArrayList<>();
    }

    /**
     * The click handler reads bottomSheet at tap time, and build() has set it before the row can
     * be tapped.
     */
    private View createCancelView() {
        View view = View.inflate(this.context, R.layout.kbui_bottom_sheet_cancel_view, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ListBottomSheetBuilder.this.dismissOnCancel) {
                    ListBottomSheetBuilder.this.bottomSheet.dismiss();
                }

                if (ListBottomSheetBuilder.this.listener != null) {
                    ListBottomSheetBuilder.this.listener.onCancel(ListBottomSheetBuilder.this.bottomSheet);
                }

            }
        });
        return view;
    }

    /**
     * Estimates the content height without laying out the list: 55 dp per item, plus each header's
     * measured height, plus 55 dp for a non-empty title. Footers and the cancel row are not
     * counted. Example at 3 px per dp on a 2000 px screen: the cap is 1000 px, six items give 990
     * px and fit, and adding a title makes 1155 px, which overflows.
     */
    private boolean isOverflow() {
        int itemOffset = DensityUtils.dp2px(context, 55);//每项的估算高度
        int height = this.items.size() * itemOffset;//待measure的高度
        if (this.headerViews.size() > 0) {//header高度也算上
            for (View header : headerViews) {
                if (header.getMeasuredHeight() == 0) {
                    // measure(0, 0) passes UNSPECIFIED for both sides, so a header that has not
                    // been laid out yet reports its natural height instead of 0.
                    header.measure(0, 0);
                }
                height += header.getMeasuredHeight();
            }
        }

        // titleView is already assigned when createContentView calls this, so the title adds 55 dp
        // whenever the title is not empty.
        if (this.titleView != null && !QMUILangHelper.isNullOrEmpty(this.title)) {
            height += DensityUtils.dp2px(context, 55);//标题高度也算上
        }

        return height > this.getMaxHeight();//是否需要重置高度
    }

    /**
     * Must run after bottomSheet is created, because the overflow branch posts onto it. build()
     * keeps that order.
     */
    private View createContentView() {
        View view = View.inflate(this.context, this.getLayoutId(), null);
        this.titleView = (TextView) view.findViewById(R.id.bottom_sheet_title);
        this.listView = (ListView) view.findViewById(R.id.bottom_sheet_listview);
        if (!TextUtils.isEmpty(this.title)) {
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(this.title);
        } else {
            this.titleView.setVisibility(View.GONE);
        }

        // Headers and footers are added before setAdapter, which ListView has long required, and
        // so headers sit above the rows.
        if (this.headerViews.size() > 0) {
            for (View header : headerViews) {
                this.listView.addHeaderView(header);
            }
        }

        if (this.footerViews.size() > 0) {
            for (View footer : footerViews) {
                this.listView.addFooterView(footer);
            }
        }

        if (this.showCancelView) {
            // Added after the caller's footers, so the cancel row is the bottom-most entry.
            this.listView.addFooterView(this.createCancelView());
        }

        if (this.isOverflow()) {
            // Fixes the list at the cap so it scrolls inside the sheet instead of growing past
            // half the screen.
            this.listView.getLayoutParams().height = this.getMaxHeight();
            // Posted so the scroll to the first row runs after layout, once the list has its new
            // height.
            this.bottomSheet.post(() -> listView.setSelection(0));
        }

        this.adapter = new ListItemAdapter(singleChoice);
        this.adapter.setSelectedIndex(selectedIndex);
        this.listView.setAdapter(this.adapter);
        return view;
    }

    /**
     * Appends in the given order. A null list throws from addAll.
     */
    public ListBottomSheetBuilder addItems(List<ListItemData> items) {
        this.items.addAll(items);
        return this;
    }

    /**
     * 设置是否支持单选
     *
     * @param singleChoice 单选
     */
    public ListBottomSheetBuilder setSingleChoice(boolean singleChoice) {
        this.singleChoice = singleChoice;
        return this;
    }

    /**
     * Subclasses may change the cap; both isOverflow and the height fix in createContentView use
     * it.
     */
    protected int getMaxHeight() {
        // Half of the screen height, truncated to int.
        return (int) (com.qmuiteam.qmui.util.QMUIDisplayHelper.getScreenHeight(this.context) * 0.5);
    }

    public ListBottomSheetBuilder addItem(String text) {
        ListItemData gridItemData = new ListItemData(text);
        this.items.add(gridItemData);
        return this;
    }

    protected int getLayoutId() {
        return R.layout.kbui_bottom_sheet_list;
    }

    public ListBottomSheetBuilder addItem(String text, @ColorInt int textColor) {
        ListItemData gridItemData = new ListItemData(text, -1, textColor);
        this.items.add(gridItemData);
        return this;
    }

    public ListBottomSheetBuilder setListener(ListItemListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * A null view is ignored. Footers appear in the order added, above the cancel row.
     */
    public ListBottomSheetBuilder addFooterView(View view) {
        if (view != null) {
            this.footerViews.add(view);
        }

        return this;
    }

    /**
     * Read once, when build() creates the adapter. Later calls do not move the mark on a sheet
     * that is already built.
     */
    public ListBottomSheetBuilder setSelectedIndex(int selectedIndex){
        this.selectedIndex = selectedIndex;
        return this;
    }

    public ListBottomSheetBuilder setShowCancelView(boolean showCancelView) {
        this.showCancelView = showCancelView;
        return this;
    }

    /**
     * The content must be made after the sheet, because createContentView and the click handlers
     * use bottomSheet.
     */
    public QMUIBottomSheetV2 build() {
        this.bottomSheet = new QMUIBottomSheetV2(this.context);
        View view = this.createContentView();
        bottomSheet.setSheetContent(view, new LinearLayout.LayoutParams(-1, -2));
        if (this.dismissListener != null) {
            bottomSheet.setOnDismissListener(this.dismissListener);
        }

        return bottomSheet;
    }

    /**
     * An inner class rather than a static one, so it reads the builder's items, context and
     * listener directly. getCount follows the items list at each call.
     */
    private class ListItemAdapter extends BaseAdapter {

        /** 是否支持单选 */
        private final boolean singleChoice;
        /** 当前选中的位置 */
        private int selectedIndex = -1;

        public ListItemAdapter(boolean singleChoice) {
            this.singleChoice = singleChoice;
        }

        /**
         * Refreshes the rows so the mark moves at once.
         */
        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return ListBottomSheetBuilder.this.items.size();
        }

        @Override
        public ListItemData getItem(int position) {
            return ListBottomSheetBuilder.this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ListItemHolder holder;
            // A row is inflated and tinted only when there is no recycled view. A recycled row
            // keeps its holder in the view tag, which is why every displayed field is set again
            // below.
            if (convertView == null) {
                view = LayoutInflater.from(context)
                        .inflate(R.layout.kbui_bottom_sheet_list_item, parent, false);
                holder = new ListItemHolder();
                holder.text = (TextView) view.findViewById(R.id.tv_content);
                holder.mark = (ImageView) view.findViewById(R.id.iv_mark);
                // The tint is applied once per inflated row. It survives recycling because nothing
                // later changes it.
                holder.mark.setColorFilter(ContextCompat.getColor(parent.getContext(), R.color.text_color_030E2C_85));
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ListItemHolder) convertView.getTag();
            }

            final ListItemData item = this.getItem(position);
            // The mark shows only in single-choice mode and only on selectedIndex. Setting GONE
            // otherwise keeps a recycled row from showing an old mark.
            holder.mark.setVisibility(singleChoice && selectedIndex == position ? View.VISIBLE : View.GONE);
            // A text color of -1 means no custom color, so the default color resource is used.
            final int textColor = item.getTextColor() != -1 ? item.getTextColor() : ContextCompat.getColor(context, R.color.text_color_030E2C_85);
            holder.text.setTextColor(textColor);
            // A size of -1 means the default of 18. Sizes are applied in dp, not sp, so they
            // ignore the user's font scale.
            final float textSize = item.getTextSize() != -1 ? item.getTextSize() : 18;
            holder.text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            holder.text.setText(item.getText());
            // The listener is set on the row view itself, so position is the adapter index and
            // header views do not shift it. Each bind replaces the listener left from a recycled
            // row.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ListBottomSheetBuilder.this.listener != null) {
                        ListBottomSheetBuilder.this.listener.onItemClick(ListBottomSheetBuilder.this.bottomSheet, v, position, item);
                    }

                }
            });
            return view;
        }
    }

    private static class ListItemHolder {
        TextView text;
        ImageView mark;
    }

    public interface ListItemListener {
        void onItemClick(QMUIBottomSheetV2 bottomSheet, View view, int position, ListItemData item);

        void onCancel(QMUIBottomSheetV2 bottomSheet);
    }

    /**
     * Subclasses only need to implement onItemClick; a cancel tap dismisses the sheet.
     */
    public abstract static class SimpleListItemListener implements ListItemListener {
        @Override
        public void onCancel(QMUIBottomSheetV2 dialog) {
            dialog.dismiss();
        }
    }
}
