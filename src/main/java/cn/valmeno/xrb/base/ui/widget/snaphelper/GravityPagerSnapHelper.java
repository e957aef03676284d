/*
 * Pages a RecyclerView one item at a time on top of PagerSnapHelper, but hands attaching,
 * snap-view lookup and snap distance to a SnapHelperDelegate after checking the layout manager
 * type.
 */
package cn.valmeno.xrb.base.ui.widget.snaphelper;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 类似ViewPager分页滚动
 */
public class GravityPagerSnapHelper extends PagerSnapHelper {

    @NonNull
    private SnapHelperDelegate delegate;

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        // A null RecyclerView skips the check and goes straight to the delegate.
        if (recyclerView != null) {
            // GridLayoutManager is a subclass of LinearLayoutManager, so it has to be rejected
            // separately; the check reads the layout manager at attach time, so a RecyclerView
            // with none set yet also throws.
            if ((!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) || recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                throw new IllegalStateException("GravityPagerSnapHelper needs a RecyclerView with a LinearLayoutManager");
            }
        }
        delegate.attachToRecyclerView(recyclerView);
    }

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View view) {
        return delegate.calculateDistanceToFinalSnap(layoutManager, view);
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return delegate.findSnapView(layoutManager);
    }
}
