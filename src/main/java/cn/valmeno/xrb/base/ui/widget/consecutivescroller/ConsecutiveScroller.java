package cn.valmeno.xrb.base.ui.widget.consecutivescroller;

import android.view.View;

import java.util.List;

/**
 * 放进 ConsecutiveScrollerLayout 的子视图若自己内部还有会滚动的视图，实现它来告诉布局该看哪个。
 */
public interface ConsecutiveScroller {

    /** 当前接收滚动的视图 */
    View getCurrentScrollerView();

    /** 可能滚动的全部视图 */
    List<View> getScrolledViews();
}
