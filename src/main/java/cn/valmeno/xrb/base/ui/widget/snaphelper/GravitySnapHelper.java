/*
 * Builds on LinearSnapHelper and passes attaching, snap-view lookup and snap distance straight to
 * a SnapHelperDelegate; unlike the pager variant, it sets no rule on the layout manager type.
 */
package cn.valmeno.xrb.base.ui.widget.snaphelper;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 连续分页
 */
public class GravitySnapHelper extends LinearSnapHelper {

    @NonNull
    private SnapHelperDelegate delegate;

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        delegate.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        return delegate.calculateDistanceToFinalSnap(layoutManager, targetView);
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return delegate.findSnapView(layoutManager);
    }
}
