/*
 * Runs a live search: text typed into the search field is debounced, sent to SearchFacade.search,
 * and the returned boards and cards are pushed into two fragments shown as tabs of a ViewPager.
 * Setup is split across preInit (status bar and facade), initData (view lookup), initListener
 * (input, keyboard, tabs and pager) and afterInit (starting the stream), and each step uses fields
 * set by the earlier ones. The result counts are kept in boardCount and cardCount, which the pager
 * adapter reads back into the tab titles. Empty text or an empty result swaps the content area for
 * the empty view.
 */
package cn.valmeno.xrb.board.ui.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.ErrorCodeService;
import cn.valmeno.xrb.base.service.utils.QtLog;
import cn.valmeno.xrb.base.ui.activity.KBLoginActivity;
import cn.valmeno.xrb.base.ui.helper.InputMethodUtil;
import cn.valmeno.xrb.base.ui.widget.input.InputLimitHelper;
import cn.valmeno.xrb.board.sdk.model.BoardDTO;
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO;
import cn.valmeno.xrb.board.ui.R;
import cn.valmeno.xrb.board.ui.domain.SearchDetailVO;
import cn.valmeno.xrb.board.ui.facade.BaseObserver;
import cn.valmeno.xrb.board.ui.facade.SearchFacade;
import cn.valmeno.xrb.board.ui.fragment.search.SearchBoardListFragment;
import cn.valmeno.xrb.board.ui.fragment.search.SearchCardListFragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.flyco.tablayout.SlidingTabLayout;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 看板 检索
 *
 */
@Route(path = "/board/search/board/index")
public class SearchActivity extends KBLoginActivity implements View.OnTouchListener {

    private QMUITopBarLayout topBar;
    private ViewGroup contentLayout;
    private EditText searchInput;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private QMUIEmptyView emptyView;
    /**
     * Created in initListener; the search subscriber writes results into them, so they must exist
     * before afterInit starts the stream.
     */
    private SearchCardListFragment cardListFragment;
    private SearchBoardListFragment boardListFragment;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Built in preInit from the lander's tag and used for every query of the stream.
     */
    private SearchFacade searchFacade;
    // 过滤出来的看板和卡片数量
    private int cardCount, boardCount;

    /**
     * textChanges emits the current text at once and must be subscribed on the main thread.
     * Debounce waits 400 ms after the last change, so typing a, b, c within 400 ms yields one
     * emission of abc, and it emits on its own timer thread. The stream therefore hops to main
     * before the view-touching filter, to io for the request, and back to main for the subscriber.
     * switchMap drops a pending search when newer text arrives, so a slow old response never
     * overwrites a newer one.
     */
    private void subscribeSearch() {
        // 订阅搜索文字变化
        com.jakewharton.rxbinding2.widget.RxTextView.textChanges(searchInput)
            .debounce(400L, TimeUnit.MILLISECONDS)//防抖
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .filter((io.reactivex.functions.Predicate<CharSequence>) charSequence -> {
                // 搜索内容为空时，清空列表并展示空页面
                boolean result = charSequence.length() > 0;
                // Empty text never reaches the search call; the fragments keep their last lists
                // while the content layout is hidden.
                if (!result) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.show("", (String) null);
                    contentLayout.setVisibility(View.GONE);
                }
                return result;
            })
            .observeOn(io.reactivex.schedulers.Schedulers.io()).switchMap(charSequence -> {
                // 调用看板搜索接口
                return searchFacade.search(charSequence.toString());
            }).retry(3L, throwable -> {
                //针对网络错误进行重试，重试次数为3
                if (ServiceRouter.getService(ErrorCodeService.class).getErrorCode(throwable) == 99999) {
                    // Errors whose code from ErrorCodeService equals 99999 are never retried.
                    return false;
                }
                // Retry resubscribes the whole chain from textChanges, which re-emits the current
                // text, so the same query is sent again, at most three times.
                if (throwable instanceof IOException) {
                    return true;
                }
                // Any other error is logged and goes on to onError without a retry.
                QtLog.logError("" + throwable.getLocalizedMessage());
                return false;
            }).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new BaseObserver<SearchDetailVO>() {
                @Override
                public void onComplete() {
                    super.onComplete();
                    QtLog.logError(" 完成，重新订阅");
                }

                @Override
                public void onSubscribe(Disposable disposable) {
                    // Does not call super; the disposable is handed to the activity's
                    // addDisposable so the activity holds it.
                    SearchActivity.this.addDisposable(disposable);
                }

                @Override
                public void onNext(SearchDetailVO content) {
                    // 更新
                    List<BoardDTO> boardDtos = content.boardDTOList;
                    // Stored before the tab refresh below, because getTabTitle reads these counts.
                    boardCount = boardDtos.size();
                    List<ComplexCardDTO> cardItemDtos = content.cardDTOList;
                    cardCount = cardItemDtos.size();
                    // Example: 0 boards and 0 cards shows the no-match text; 2 boards and 0 cards
                    // shows the content and the tabs get counts 2 and 0.
                    if (cardCount == 0 && boardCount == 0) {
                        // 两个都为0，显示无匹配结果
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.show("暂无匹配的结果", (String) null);
                        contentLayout.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        // Only this branch updates the fragments; a no-match result leaves their
                        // previous lists hidden.
                        boardListFragment.updateBoards(boardDtos);
                        cardListFragment.updateList(cardItemDtos);
                    }
                    // Runs in both branches so the titles are rebuilt from the new counts, zeros
                    // included.
                    tabLayout.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                    QtLog.logError("" + t.getLocalizedMessage());
                }
            });
    }

    @Override
    public void afterInit() {
        // 订阅搜索文字变化
        subscribeSearch();
    }

    @Override
    protected void initData() {
        // Touches on the root layout reach onTouch, which hides the keyboard.
        findViewById(R.id.llParent).setOnTouchListener(this);
        // 初始化顶部
        initTopBar();
        // 初始化内容部分
        emptyView = findViewById(R.id.empty_root);
        contentLayout = findViewById(R.id.ll_content);
        searchInput = findViewById(R.id.et_name);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
    }

    @Override
    protected void preInit() {
        super.preInit();
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        // 创建搜索界面的接口类，与intent无关
        searchFacade = new SearchFacade(getLander().getTag());
    }

    @Override
    protected void initListener() {
        // 设置搜索文字限制
        InputLimitHelper.setMaxLength(searchInput, 55);
        searchInput.setInputType(1);
        // 自动弹键盘
        InputMethodUtil.showKeyboard(searchInput, this);
        // The add order fixes the positions getTabTitle relies on: position 0 is the board list,
        // any other position the card list.
        List<TabItem> tabs = new ArrayList<>();
        boardListFragment = SearchBoardListFragment.newInstance();
        tabs.add(new TabItem(getString(R.string.search_page_tab_title_board), boardListFragment));
        cardListFragment = SearchCardListFragment.newInstance();
        tabs.add(new TabItem(getString(R.string.search_page_tab_title_card), cardListFragment));

        // Anonymous subclass so titles read the activity's live counts; with boardCount 3 the
        // first tab shows its title followed by 3).
        pagerAdapter = new TabPagerAdapter2(getSupportFragmentManager(), tabs) {
            @Override
            public CharSequence getTabTitle(int position) {
                String expand = null;
                if (position == 0) {
                    if (boardCount >= 0) {
                        expand = "" + boardCount + ")";
                    }
                } else {
                    if (cardCount >= 0) {
                        expand = "" + cardCount + ")";
                    }
                }
                // A negative count builds no suffix and leaves the plain title.
                if (TextUtils.isEmpty(expand)) {
                    return super.getTabTitle(position);
                }
                return super.getTabTitle(position) + expand;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);
        // Must follow setAdapter, because the tab layout builds its tabs from the pager's adapter.
        tabLayout.setViewPager(viewPager);
        // 设置文字颜色
        emptyView.setDetailColor(ContextCompat.getColor(this, R.color.text_color_030E2C_45));
        emptyView.setTitleColor(ContextCompat.getColor(this, R.color.text_color_030E2C_45));
        // State before any search: empty view shown, content invisible; the stream later switches
        // between GONE and VISIBLE.
        emptyView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化顶部
     */
    protected void initTopBar() {
        topBar = findViewById(R.id.topbar);
        topBar.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
        // 返回
        findViewById(R.id.iv_right_btn).setOnClickListener(v -> {
            // The keyboard is hidden before finishing so it does not stay up after the screen
            // closes.
            InputMethodUtil.hideKeyboard(searchInput, this);
            finish();
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 获取输入方法管理的对象
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (searchInput.hasFocus()) {
            // 隐藏输入法
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Returning false leaves the touch unconsumed, so normal handling continues.
        return false;
    }

    @Override
    public int isWindowTranslucent() {
        return R.layout.activity_search_board;
    }

    // Vo数据类
    private static class TabItem {
        // 标题
        private String title;
        // 不同tab切换的容器
        private Fragment fragment;

        public TabItem(String title, Fragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }

        public Fragment getFragment() {
            return fragment;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Serves a fixed list of TabItem pages; getPageTitle goes through getTabTitle, so the
     * activity's override decides the titles the tab strip shows.
     */
    private static class TabPagerAdapter2 extends FragmentPagerAdapter {
        public List<TabItem> tabs;

        public TabPagerAdapter2(FragmentManager fm, List<TabItem> tabs) {
            super(fm);
            this.tabs = tabs;
        }

        public CharSequence getTabTitle(int position) {
            return tabs.get(position).getTitle();
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the same fragment instance each time, the one the activity keeps and
            // updates.
            return tabs.get(i).getFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabTitle(position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (object instanceof Fragment) {
                Fragment fragment = (Fragment) object;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            //这是ViewPager适配器的特点,有两个值 POSITION_NONE，POSITION_UNCHANGED，默认就是POSITION_UNCHANGED，
            // 表示数据没变化不用更新.notifyDataChange的时候重新调用getViewForPage
            // 修改为了 POSITION_NONE 每次都是刷新数据
            return POSITION_NONE;
        }
    }
}
