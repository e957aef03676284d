/*
 * Grid spacing that derives each item's offsets from its span index (column) and span group index
 * (row), both read from GridLayoutManager's SpanSizeLookup. Instances come only from Builder;
 * newBuilder and builder are equal entry points, and each setter has a set-prefixed alias.
 * Horizontal offsets are split so each column gives up the same total width and neighbouring
 * columns add up to horizontalSpacing.
 */
package cn.valmeno.xrb.base.ui.widget.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格列表（GridLayoutManager，垂直方向）的间距：列间 horizontalSpacing、行间 verticalSpacing，
 * 每列分得的宽度相同；includeEdge 时四周也留出同样的间距。
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpacing;
    private final int verticalSpacing;
    private final boolean includeEdge;

    private GridSpacingItemDecoration(Builder builder) {
        this.horizontalSpacing = builder.horizontalSpacing;
        this.verticalSpacing = builder.verticalSpacing;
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
            return;
        }
        // Without a GridLayoutManager the list is treated as one column, with each adapter
        // position as its own row.
        int spanCount = 1;
        int column = 0;
        int row = position;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            spanCount = layoutManager.getSpanCount();
            column = layoutManager.getSpanSizeLookup().getSpanIndex(position, spanCount);
            row = layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount);
        }
        if (includeEdge) {
            // Left plus right equals horizontalSpacing*(spanCount+1)/spanCount for every column;
            // with spacing 30 and 3 columns, the columns get 30 and 10, 20 and 20, and 10 and 30.
            outRect.left = horizontalSpacing - column * horizontalSpacing / spanCount;
            outRect.right = (column + 1) * horizontalSpacing / spanCount;
            outRect.top = row == 0 ? verticalSpacing : 0;
            // Every row gets spacing below and only the first row also gets it above, so rows are
            // evenly apart with the same gap at both ends.
            outRect.bottom = verticalSpacing;
        } else {
            // Each column gives up spacing*(spanCount-1)/spanCount; with spacing 30 and 3 columns,
            // the columns get 0 and 20, 10 and 10, and 20 and 0, all in integer division.
            outRect.left = column * horizontalSpacing / spanCount;
            outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
            // Rows after the first get space above, so nothing appears above the first row or
            // below the last.
            outRect.top = row > 0 ? verticalSpacing : 0;
            outRect.bottom = 0;
        }
    }

    public static class Builder {
        private int horizontalSpacing;
        private int verticalSpacing;
        private boolean includeEdge;

        public Builder horizontalSpacing(int horizontalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            return this;
        }

        public Builder setHorizontalSpacing(int horizontalSpacing) {
            return horizontalSpacing(horizontalSpacing);
        }

        public Builder verticalSpacing(int verticalSpacing) {
            this.verticalSpacing = verticalSpacing;
            return this;
        }

        public Builder setVerticalSpacing(int verticalSpacing) {
            return verticalSpacing(verticalSpacing);
        }

        public Builder includeEdge(boolean includeEdge) {
            this.includeEdge = includeEdge;
            return this;
        }

        public Builder setIncludeEdge(boolean includeEdge) {
            return includeEdge(includeEdge);
        }

        public GridSpacingItemDecoration build() {
            return new GridSpacingItemDecoration(this);
        }
    }
}
