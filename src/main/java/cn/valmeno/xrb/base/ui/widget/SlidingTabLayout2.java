package cn.valmeno.xrb.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.flyco.tablayout.SlidingTabLayout;

/**
 * flyco 的 SlidingTabLayout，可在 ViewPager 的页面标题变化后刷新各个 tab
 */
public class SlidingTabLayout2 extends SlidingTabLayout {

    public SlidingTabLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 按 ViewPager 适配器当前的页面和标题重建 tab */
    public void updateTitles() {
        notifyDataSetChanged();
    }
}
