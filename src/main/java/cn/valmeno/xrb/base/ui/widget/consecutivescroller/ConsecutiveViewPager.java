/*
 * A ViewPager whose page swiping can be switched off, and which reports to
 * ConsecutiveScrollerLayout the page child at its current scroll position. The layout descends
 * into that page when deciding whether the column may scroll back down, so an inner list on the
 * visible page returns to its top first.
 */
package cn.valmeno.xrb.base.ui.widget.consecutivescroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 放在 ConsecutiveScrollerLayout 里的 ViewPager：当前显示的那一页就是接收滚动的视图。
 */
public class ConsecutiveViewPager extends ViewPager implements ConsecutiveScroller {

    public ConsecutiveViewPager(Context context) {
        this(context, null);
    }

    public ConsecutiveViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean canScroll = true;

    /** Whether a swipe turns the page; setCurrentItem (the tabs) turns it either way. */
    public void setCanScrollble(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With swiping off, touches are neither intercepted nor handled here, so they stay with
        // the page content or pass back to the parent.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }

    @Override
    public View getCurrentScrollerView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The page whose horizontal span contains scrollX is the one showing; with no matching
            // child the pager returns itself, which ends the parent's descent.
            if (child.getLeft() <= getScrollX() && getScrollX() < child.getRight()) {
                return child;
            }
        }
        return this;
    }

    @Override
    public List<View> getScrolledViews() {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            views.add(getChildAt(i));
        }
        return views;
    }
}
