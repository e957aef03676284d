/*
 * Shows a board's archived aisles and archived cards as two swipeable tabs under a sliding tab
 * strip tinted from the board theme. initData finds the pager and the tab strip. initListener
 * builds one fragment per tab from boardId and themeColor, then connects the adapter, the pager
 * and the strip. onActivityResult passes results down to the tab fragments.
 */
package cn.valmeno.xrb.board.ui.activity;

import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.valmeno.xrb.base.ui.helper.ColorUtil;
import cn.valmeno.xrb.base.ui.widget.viewpager.ViewPagerAdapter;
import cn.valmeno.xrb.base.ui.widget.viewpager.PagerItem;
import cn.valmeno.xrb.board.ui.R;
import cn.valmeno.xrb.board.ui.fragment.ArchiveAisleFragment;
import cn.valmeno.xrb.board.ui.fragment.ArchiveCardFragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/board/detail/board/archive/index")
public class ArchiveActivity extends BoardUIActivity {

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    /**
     * Pairs each tab title with its fragment, aisle first and then card. The pager adapter reads
     * it for the tabs, and onActivityResult walks it to reach each fragment.
     */
    private List<PagerItem> tabItems = new ArrayList<>();

    private FragmentPagerAdapter pagerAdapter;

    @Override
    public void afterInit() {
        super.afterInit();
    }

    @Override
    protected void initData() {
        super.initData();
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
    }

    @Override
    protected void initListener() {
        // The indicator uses ColorUtil.opaqueColor of the theme color, both here and again
        // whenever setThemeColor2 changes the color.
        tabLayout.setIndicatorColor(ColorUtil.opaqueColor(themeColor));

        PagerItem aislePagerItem = new PagerItem(getString(R.string.board_archive_page_tab_aisle), ArchiveAisleFragment.newInstance(boardId, themeColor));
        tabItems.add(aislePagerItem);
        PagerItem cardPagerItem = new PagerItem(getString(R.string.board_archive_page_tab_card), ArchiveCardFragment.newInstance(boardId, themeColor));
        tabItems.add(cardPagerItem);

        pagerAdapter = new ViewPagerAdapter(this, getSupportFragmentManager(), tabItems);
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, an offscreen limit of 1 keeps the other tab's fragment alive while
        // one tab is shown.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public String getPageTitle() {
        return getString(R.string.board_archive_page_title);
    }

    @Override
    protected int getThemeColor2() {
        return themeColor;
    }

    @Override
    public int isWindowTranslucent() {
        return R.layout.activity_board_archive;
    }

    @Override
    protected void setThemeColor2(int themeColor2) {
        super.setThemeColor2(themeColor2);
        tabLayout.setIndicatorColor(ColorUtil.opaqueColor(themeColor2));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each tab's fragment receives the result, whichever tab started the request; tabs whose
        // fragment is null are skipped.
        for (PagerItem item : tabItems) {
            Fragment fragment = item.getFragment();
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
