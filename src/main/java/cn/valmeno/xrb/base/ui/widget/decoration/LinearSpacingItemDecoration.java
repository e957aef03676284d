/*
 * Linear-list spacing that puts spacing after every item except the last and, with includeEdge,
 * also before the first and after the last. The gap goes on the left and right for HORIZONTAL and
 * on top and bottom for any other orientation value. Instances come only from Builder, whose
 * orientation starts as HORIZONTAL.
 */
package cn.valmeno.xrb.base.ui.widget.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 线性列表的条目间距：相邻条目之间留 spacing；includeEdge 时首项之前、末项之后也留。
 * orientation 取 RecyclerView.HORIZONTAL（默认，如看板筛选的状态行）或 VERTICAL。
 */
public class LinearSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int orientation;
    private final boolean includeEdge;

    private LinearSpacingItemDecoration(Builder builder) {
        this.spacing = builder.spacing;
        this.orientation = builder.orientation;
        this.includeEdge = builder.includeEdge;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            // A view without an adapter position gets no offsets.
            return;
        }
        // Uses the item count from the layout state, so the last item is the one at count-1.
        int count = state.getItemCount();
        int before = includeEdge && position == 0 ? spacing : 0;
        // With spacing 8 and three items, no edge gives 0/8, 0/8, 0/0; includeEdge gives 8/8, 0/8,
        // 0/8.
        int after = position < count - 1 || includeEdge ? spacing : 0;
        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.set(before, 0, after, 0);
        } else {
            outRect.set(0, before, 0, after);
        }
    }

    public static class Builder {
        private int spacing;
        private int orientation = RecyclerView.HORIZONTAL;
        private boolean includeEdge;

        public Builder spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public Builder setSpacing(int spacing) {
            return spacing(spacing);
        }

        public Builder orientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setOrientation(int orientation) {
            return orientation(orientation);
        }

        public Builder includeEdge(boolean includeEdge) {
            this.includeEdge = includeEdge;
            return this;
        }

        public Builder setIncludeEdge(boolean includeEdge) {
            return includeEdge(includeEdge);
        }

        public LinearSpacingItemDecoration build() {
            return new LinearSpacingItemDecoration(this);
        }
    }
}
