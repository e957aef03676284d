/*
 * RecyclerView that keeps a header/footer wrapper adapter permanently installed and swaps only the
 * adapter inside it. Callers set and get their own adapter while the wrapper stays in place, and a
 * plain grid layout manager is replaced by a header-aware grid so headers and footers span the
 * full row.
 */
package cn.valmeno.xrb.board.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

// RecyclerView头视图
public class HeaderRecyclerView extends RecyclerView {
    private HeaderViewAdapter headerAdapter;

    public HeaderRecyclerView(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        initHeaderAdapter();
    }

    public HeaderRecyclerView(Context context, @Nullable AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initHeaderAdapter();
    }

    // 初始化头 Adapter
    private void initHeaderAdapter() {
        // Wraps whatever adapter the superclass holds at construction; later setAdapter calls
        // replace only this inner adapter.
        this.headerAdapter = new HeaderViewAdapter(super.getAdapter());
        super.setAdapter(this.headerAdapter);
    }

    @Override // androidx.recyclerview.widget.RecyclerView
    public RecyclerView.Adapter getAdapter() {
        // Hides the wrapper from callers; super.getAdapter() still returns it.
        return this.headerAdapter.getInnerAdapter();
    }

    public int getFootersCount() {
        return this.headerAdapter.getFootersCount();
    }

    public int getHeadersCount() {
        return this.headerAdapter.getHeadersCount();
    }

    public HeaderViewAdapter getWrapHeaderAdapter() {
        return this.headerAdapter;
    }

    @Override // androidx.recyclerview.widget.RecyclerView
    public void setAdapter(@Nullable RecyclerView.Adapter adapter) {
        this.headerAdapter.setInnerAdapter(adapter);
    }

    @Override // androidx.recyclerview.widget.RecyclerView
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        // Only the span count carries over to the replacement; an already header-aware manager is
        // passed through so it is not wrapped twice.
        if ((layoutManager instanceof GridLayoutManager) && !(layoutManager instanceof HeaderViewGridLayoutManager)) {
            super.setLayoutManager(
                    new HeaderViewGridLayoutManager(getContext(), ((GridLayoutManager) layoutManager).getSpanCount(),
                            this.headerAdapter));
        } else {
            super.setLayoutManager(layoutManager);
        }
    }
}
