/*
 * ViewPager whose swipe paging is off until setScrollble(true) is called. While it is off, each
 * intercept and touch event goes to an optional TouchListener whose return value decides whether
 * the event is consumed, or is left unconsumed. setCurrentItem(int) applies a configurable
 * animation flag.
 */
package cn.valmeno.xrb.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.qmuiteam.qmui.widget.QMUIViewPager;

/**
 * 可以配置能否滑动的ViewPager
 */

public class CannotSlidingViewPager extends QMUIViewPager {
    /**
     * Defaults to false, so a new pager ignores swipes.
     */
    private boolean scrollable = false;
    private boolean scrollAnimator = true;
    private TouchListener touchListener;

    public interface TouchListener {
        boolean onTouch(MotionEvent event);
    }

    public CannotSlidingViewPager(Context context) {
        super(context);
    }

    public CannotSlidingViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollable) {
            // An IllegalArgumentException from the superclass touch handling is printed, and the
            // event is treated as not consumed.
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        } else if (touchListener != null) {
            return touchListener.onTouch(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollable) {
            try {
                return super.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        } else if (touchListener != null) {
            return touchListener.onTouch(event);
        }
        return false;
    }

    @Override
    public void setCurrentItem(int item) {
        // Routes the one-argument form through scrollAnimator, which is true by default, so page
        // changes animate unless setScrollAnimator(false) was called.
        super.setCurrentItem(item, scrollAnimator);
    }

    public void setScrollAnimator(boolean result) {
        scrollAnimator = result;
    }

    public void setScrollble(boolean result) {
        scrollable = result;
    }

    public void setTouchListener(TouchListener tls) {
        this.touchListener = tls;
    }
}
