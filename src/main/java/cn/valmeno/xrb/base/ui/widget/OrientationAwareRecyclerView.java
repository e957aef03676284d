/*
 * A RecyclerView that decides, per gesture, whether its parent may intercept the touch. On touch
 * down it records where the finger went down and blocks the parent. On each move it blocks the
 * parent only while the drag runs along the layout manager's scroll direction, and the normal
 * RecyclerView interception then follows.
 */
package cn.valmeno.xrb.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 嵌在另一方向滚动的父视图里的 RecyclerView：手指沿自身方向拖动时才接管触摸，另一方向的拖动交给父视图。
 */
public class OrientationAwareRecyclerView extends RecyclerView {

    private float downX;
    private float downY;

    public OrientationAwareRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public OrientationAwareRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
            // Claims the gesture at once, so the parent cannot intercept before the drag direction
            // is known.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && getLayoutManager() != null) {
            boolean horizontalDrag = Math.abs(e.getX() - downX) > Math.abs(e.getY() - downY);
            // In a horizontal list, a move of dx 30 and dy 10 keeps the parent blocked. A move of
            // dx 5 and dy 20 releases it, so the parent may take over the drag.
            getParent().requestDisallowInterceptTouchEvent(horizontalDrag == getLayoutManager().canScrollHorizontally());
        }
        return super.onInterceptTouchEvent(e);
    }
}
