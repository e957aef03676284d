/*
 * Gives both gravity snap helpers one shared target for their three snapping calls, with the same
 * signatures as the SnapHelper methods they override.
 */
package cn.valmeno.xrb.base.ui.widget.snaphelper;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

class SnapHelperDelegate {

    @Nullable
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        throw null;
    }

    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        throw null;
    }

    @NonNull
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        throw null;
    }

}
