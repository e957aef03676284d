/*
 * A container that stacks its visible children in one column and moves them together through its
 * own scrollY, kept between 0 and maxScroll. onInterceptTouchEvent decides, from the drag
 * direction and whether the view under the touch start can still scroll toward its top, whether
 * the layout takes the gesture; onTouchEvent then applies the finger's movement to scrollY. Each
 * scroll change reaches onScrollChanged, which pins the last sticky child that has reached the top
 * and reports when that child changes.
 */
package cn.valmeno.xrb.base.ui.widget.consecutivescroller;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import cn.valmeno.xrb.base.ui.R;

/**
 * 把子视图自上而下连成一列整体滚动的布局。高度为 match_parent 的子视图（如 ConsecutiveViewPager）占满一屏，
 * 整列滚到底后，手势交给其中会滚动的视图；往回拉时，它滚回顶部才轮到整列。
 * layout_isSticky 的子视图滚到顶端后吸在顶端，吸顶的视图变化时回调 OnStickyChangeListener。
 */
public class ConsecutiveScrollerLayout extends ViewGroup {

    /**
     * Minimum finger travel in pixels before a move can count as a drag of the whole column.
     */
    private final int touchSlop;
    private float downY;
    private float lastY;
    /**
     * Set once the layout takes a gesture; cleared on each new DOWN and when UP or CANCEL reaches
     * onTouchEvent.
     */
    private boolean dragging;
    /**
     * The child currently pinned at the top, kept so the listener is told only when it changes.
     */
    private View stickyView;
    private OnStickyChangeListener stickyChangeListener;

    public ConsecutiveScrollerLayout(Context context) {
        this(context, null);
    }

    public ConsecutiveScrollerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnStickyChangeListener(OnStickyChangeListener listener) {
        this.stickyChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout reports the parent's spec sizes as its own, whatever the mode, so it fills
        // the space offered rather than its content height.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // A match_parent child gets exactly the layout height minus its vertical margins, a
            // fixed height is kept, and wrap_content is measured unbounded so the child reports
            // its full content; a 1000 px layout with 20 px of margins gives a 960 px child.
            int childHeightSpec = lp.height == LayoutParams.MATCH_PARENT
                    ? MeasureSpec.makeMeasureSpec(height - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY)
                    : lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(getChildMeasureSpec(widthMeasureSpec, lp.leftMargin + lp.rightMargin, lp.width), childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            top += lp.topMargin;
            // Each child is placed below the previous one's bottom margin, starting from 0, and
            // offset horizontally by its left margin only.
            child.layout(lp.leftMargin, top, lp.leftMargin + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight() + lp.bottomMargin;
        }
        // Clamps the current offset after relayout, so content that has shrunk does not leave the
        // column scrolled past its end.
        scrollTo(0, Math.min(getScrollY(), maxScroll()));
    }

    /**
     * The last visible child's bottom plus its bottom margin, minus the layout height, floored at
     * 0; content ending at 2400 in an 1800 px layout gives 600.
     */
    private int maxScroll() {
        int bottom = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                bottom = child.getBottom() + ((LayoutParams) child.getLayoutParams()).bottomMargin;
            }
        }
        return Math.max(0, bottom - getHeight());
    }

    /** The view that scrolls inside the child under the given y, or the child itself. */
    private View scrollerUnder(float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Adding scrollY turns a touch y into column coordinates, where child tops and bottoms
            // are measured.
            if (child.getVisibility() != GONE && child.getTop() <= y + getScrollY() && y + getScrollY() < child.getBottom()) {
                // Descends through nested ConsecutiveScroller views until one reports itself as
                // current or a plain view is reached.
                while (child instanceof ConsecutiveScroller && ((ConsecutiveScroller) child).getCurrentScrollerView() != child) {
                    child = ((ConsecutiveScroller) child).getCurrentScrollerView();
                }
                return child;
            }
        }
        return null;
    }

    private boolean canScrollLayout(float dy, float y) {
        // A negative dy means the finger moved up, which scrolls the column forward; that is
        // allowed until maxScroll.
        if (dy < 0) {
            return getScrollY() < maxScroll();
        }
        // Moving down, the column scrolls back only once the scroller under the touch start has
        // nothing left above, so an inner list returns to its top first.
        View scroller = scrollerUnder(y);
        return getScrollY() > 0 && (scroller == null || !canChildScrollUp(scroller));
    }

    /**
     * Recursive, so any descendant that can still scroll toward its top blocks the column, such as
     * a list nested inside a page.
     */
    private static boolean canChildScrollUp(View view) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (canChildScrollUp(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The layout never intercepts DOWN, so children always receive it and the layout
                // can still take over on a later move.
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Direction is measured from the DOWN point across the whole gesture so far, and
                // lastY is reset here so onTouchEvent continues from this point without a jump.
                if (Math.abs(dy) > touchSlop && canScrollLayout(dy, downY)) {
                    dragging = true;
                    lastY = ev.getY();
                }
                break;
            default:
                break;
        }
        // Once true, the rest of the gesture comes to onTouchEvent and children receive CANCEL.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child consumes DOWN; returning true keeps the following events
                // coming here.
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves scrollY by lastY minus the new y, clamped to 0..maxScroll; at scrollY 100,
                // a finger moving up 30 px gives 130.
                scrollTo(0, (int) Math.max(0, Math.min(maxScroll(), getScrollY() + lastY - ev.getY())));
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View sticky = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Resetting every child first makes a child that stopped being sticky drop back to its
            // place in the column.
            child.setTranslationY(0);
            child.setTranslationZ(0);
            // The loop keeps overwriting, so of the sticky children whose top is at or above the
            // scroll offset, the last in order wins.
            if (((LayoutParams) child.getLayoutParams()).isSticky && child.getVisibility() != GONE && child.getTop() <= t) {
                sticky = child;
            }
        }
        if (sticky != null) {
            // Shifted by how far the column has scrolled past the child's top, so it stays at the
            // visible top edge; top 300 at scrollY 450 gives a shift of 150.
            sticky.setTranslationY(t - sticky.getTop());
            // Drawn above the others by its Z, as reordering the children would move it in the column.
            sticky.setTranslationZ(1);
        }
        // The listener receives the previous and new pinned child, either of which may be null.
        if (sticky != stickyView) {
            View old = stickyView;
            stickyView = sticky;
            if (stickyChangeListener != null) {
                stickyChangeListener.onStickyChange(old, sticky);
            }
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only width and height are copied; margins and isSticky start at their defaults.
        return new LayoutParams(p.width, p.height);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends MarginLayoutParams {
        /** 滚到顶端后吸在顶端 */
        public boolean isSticky;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Reads layout_isSticky from the child's XML attributes, false when it is absent.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ConsecutiveScrollerLayout_Layout);
            isSticky = ta.getBoolean(R.styleable.ConsecutiveScrollerLayout_Layout_layout_isSticky, false);
            ta.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    public interface OnStickyChangeListener {
        void onStickyChange(View oldStickyView, View newStickyView);
    }
}
