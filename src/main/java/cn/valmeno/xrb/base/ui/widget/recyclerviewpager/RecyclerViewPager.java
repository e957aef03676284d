/*
 * A RecyclerView that tracks a current page and snaps to page starts with a LinearSmoothScroller.
 * A drag records the page it started on; a fling, when singlePageFling is on, moves one page from
 * there by the velocity's sign, and when scrolling goes idle, the current page's offset decides
 * whether to move to a neighbour or realign. goToPage clamps the target to the adapter range,
 * starts the snap and notifies listeners only when the index changes.
 */
package cn.valmeno.xrb.base.ui.widget.recyclerviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 按页滚动的 RecyclerView：松手后停在一整页上，拖过 triggerOffset（页宽或页高的比例）才翻到相邻页；
 * singlePageFling 时一次快滑只翻一页。页码变化时回调 OnPageChangedListener。
 */
public class RecyclerViewPager extends RecyclerView {

    /**
     * Iterated over a copy in goToPage, so a listener may add or clear listeners during its
     * callback.
     */
    private final List<OnPageChangedListener> pageChangedListeners = new ArrayList<>();
    /**
     * Share of a page the current page must move off its place before the idle check turns the
     * page; 0.25 of a 1080 px page is 270 px.
     */
    private float triggerOffset = 0.25f;
    private boolean singlePageFling = true;
    private int currentPosition;
    /**
     * The page current when the last drag began; a fling steps from here rather than from
     * currentPosition.
     */
    private int dragStartPosition;

    public RecyclerViewPager(@NonNull Context context) {
        this(context, null);
    }

    public RecyclerViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTriggerOffset(float triggerOffset) {
        this.triggerOffset = triggerOffset;
    }

    public void setSinglePageFling(boolean singlePageFling) {
        this.singlePageFling = singlePageFling;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        pageChangedListeners.add(listener);
    }

    public void clearOnPageChangedListeners() {
        pageChangedListeners.clear();
    }

    private boolean isHorizontal() {
        // With no layout manager the list counts as vertical.
        return getLayoutManager() != null && getLayoutManager().canScrollHorizontally();
    }

    private void goToPage(int position) {
        int count = getAdapter() == null ? 0 : getAdapter().getItemCount();
        if (count == 0) {
            return;
        }
        // Clamps into range, so with 5 pages a target of 7 gives 4 and a target of -1 gives 0.
        position = Math.max(0, Math.min(count - 1, position));
        alignPage(position);
        // Alignment runs even when the index is unchanged, which snaps a partly moved page back.
        if (position != currentPosition) {
            int old = currentPosition;
            currentPosition = position;
            for (OnPageChangedListener listener : new ArrayList<>(pageChangedListeners)) {
                listener.onPageChanged(old, position);
            }
        }
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (!singlePageFling) {
            // Returning true consumes the fling, so the list does not coast and the snap scroll
            // takes its place.
            return super.fling(velocityX, velocityY);
        }
        int velocity = isHorizontal() ? velocityX : velocityY;
        // Zero velocity on the paging axis stays on the current page; a drag begun on page 3 with
        // positive velocity targets 4 even if currentPosition changed during the gesture.
        goToPage(velocity > 0 ? dragStartPosition + 1 : velocity < 0 ? dragStartPosition - 1 : currentPosition);
        return true;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) {
            dragStartPosition = currentPosition;
        } else if (state == SCROLL_STATE_IDLE && getLayoutManager() != null) {
            View page = getLayoutManager().findViewByPosition(currentPosition);
            if (page == null) {
                // The current page has scrolled off, as after a free fling past several pages: the
                // first page shown is snapped to and becomes current.
                if (getChildCount() > 0) {
                    goToPage(getChildAdapterPosition(getChildAt(0)));
                }
                return;
            }
            // How far the current page has moved off its place, as a share of its size.
            float moved = isHorizontal() ? -page.getLeft() / (float) Math.max(1, page.getWidth())
                    : -page.getTop() / (float) Math.max(1, page.getHeight());
            if (moved > triggerOffset) {
                goToPage(currentPosition + 1);
            } else if (moved < -triggerOffset) {
                goToPage(currentPosition - 1);
            } else if (moved != 0f) {
                // A page within the threshold but not exactly in place is scrolled back; at
                // exactly 0 no scroll starts, so no further idle check follows.
                alignPage(currentPosition);
            }
        }
    }

    /** Scrolls until the page's start lines up with the list's start. */
    private void alignPage(int position) {
        // SNAP_TO_START on both axes puts the target page's start edge at the list's start, which
        // is the place the idle check measures from.
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(position);
        // Requires a layout manager to be set.
        getLayoutManager().startSmoothScroll(scroller);
    }

    public interface OnPageChangedListener {
        void onPageChanged(int oldPosition, int newPosition);
    }
}
