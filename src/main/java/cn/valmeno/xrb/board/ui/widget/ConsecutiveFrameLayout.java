/*
 * Frame layout that takes part in consecutive scrolling by exposing its first child as the view
 * that scrolls. Both scroller methods report only that child, so any further children are laid out
 * but never offered to the scroller.
 */
package cn.valmeno.xrb.board.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valmeno.xrb.base.ui.widget.consecutivescroller.ConsecutiveScroller;

import java.util.ArrayList;
import java.util.List;

// 帧布局
public class ConsecutiveFrameLayout extends FrameLayout implements ConsecutiveScroller {
    public ConsecutiveFrameLayout(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ConsecutiveFrameLayout(@NonNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    // 获取当前视图
    @Override // cn.valmeno.xrb.base.ui.widget.consecutivescroller.ConsecutiveScroller
    public View getCurrentScrollerView() {
        // Returns null when the layout has no children.
        return getChildAt(0);
    }

    // 返回滚动视图的列表
    @Override // cn.valmeno.xrb.base.ui.widget.consecutivescroller.ConsecutiveScroller
    public List<View> getScrolledViews() {
        // Builds a new one-element list on each call; with no children it holds a single null.
        ArrayList arrayList = new ArrayList();
        arrayList.add(getChildAt(0));
        return arrayList;
    }
}
