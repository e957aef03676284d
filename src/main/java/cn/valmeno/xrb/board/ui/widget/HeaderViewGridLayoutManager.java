/*
 * Grid layout manager whose span lookup is fixed at construction to give full rows to the wrapper
 * adapter's headers and footers. Positions are shifted by the header count before reaching the
 * inner adapter; for a grouped adapter only child rows use getChildSpanSize while group headers
 * and footers fill the row, and any other adapter uses getItemSpanSize.
 */
package cn.valmeno.xrb.board.ui.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;

// 管理栅格视图
public class HeaderViewGridLayoutManager extends GridLayoutManager {
    private HeaderViewAdapter headerAdapter;

    public HeaderViewGridLayoutManager(Context context, int i, HeaderViewAdapter headerViewAdapter) {
        super(context, i);
        this.headerAdapter = headerViewAdapter;
        initSpanSizeLookup();
    }

    private void initSpanSizeLookup() {
        super.setSpanSizeLookup(new SpanSizeLookup() {
            @Override // androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup
            public int getSpanSize(int i) {
                // With no wrapper, every item takes one span.
                if (HeaderViewGridLayoutManager.this.headerAdapter == null) {
                    return 1;
                }
                if (HeaderViewGridLayoutManager.this.headerAdapter.isHeader(i) || HeaderViewGridLayoutManager.this.headerAdapter.isFooter(
                        i)) {
                    // With span count 3, a header or footer takes all 3 columns.
                    return HeaderViewGridLayoutManager.this.getSpanCount();
                }
                if (HeaderViewGridLayoutManager.this.headerAdapter.getInnerAdapter() instanceof GroupedRecyclerViewAdapter) {
                    GroupedRecyclerViewAdapter groupedRecyclerViewAdapter = (GroupedRecyclerViewAdapter) HeaderViewGridLayoutManager.this.headerAdapter.getInnerAdapter();
                    // Position within the inner adapter: with 2 headers, grid position 5 becomes
                    // 3.
                    int c = i - HeaderViewGridLayoutManager.this.headerAdapter.getHeadersCount();
                    if (groupedRecyclerViewAdapter.judgeType(c) == GroupedRecyclerViewAdapter.TYPE_CHILD) {
                        int f = groupedRecyclerViewAdapter.getGroupPositionForPosition(c);
                        return HeaderViewGridLayoutManager.this.getChildSpanSize(f,
                                groupedRecyclerViewAdapter.getChildPositionForPosition(f, c));
                    } else {
                        return HeaderViewGridLayoutManager.this.getSpanCount();
                    }
                } else {
                    return HeaderViewGridLayoutManager.this.getItemSpanSize(
                            i - HeaderViewGridLayoutManager.this.headerAdapter.getHeadersCount());
                }
            }
        });
    }

    /**
     * Both span hooks return one column by default; subclasses override them to widen group
     * children or plain items.
     */
    public int getChildSpanSize(int i, int i2) {
        return 1;
    }

    public int getItemSpanSize(int i) {
        return 1;
    }

    /**
     * Ignored so the header-aware lookup installed in the constructor cannot be replaced.
     */
    @Override // androidx.recyclerview.widget.GridLayoutManager
    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
    }
}
