/*
 * Shows the home page's bottom menu popup: a close button, an entry that opens the case selection
 * page through an ARouter path, and entries that open a screen through FragmentRootActivity. Each
 * entry is wired in onCreate() through bindClick, which turns view clicks into an RxJava stream
 * throttled to one click per 500 ms. On tablets, the popup content is resized after a
 * configuration change.
 */
package cn.valmeno.xrb.board.ui.widget.bottom;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.utils.DeviceUtils;
import cn.valmeno.xrb.board.ui.R;
import cn.valmeno.xrb.board.ui.activity.FragmentRootActivity;
import cn.valmeno.xrb.ma.sdk.CommonTrackService;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import com.alibaba.android.arouter.launcher.ARouter;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * <h1>Home 主页面底部弹窗</h1>
 *
 */
public class HomeBottomView extends BottomPopupView {

    public HomeBottomView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_home_page_bottom_view;
    }

    @Override
    protected int getMaxHeight() {
        // This is 85% of XPopupUtils.getWindowHeight(...), truncated to int, the same as in the other bottom views.
        return (int) (XPopupUtils.getWindowHeight(getContext()) * 0.85);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On tablets, both sizes are set explicitly to getMaxWidth() and getMaxHeight(), for
        // example 1700 px of height in a 2000 px window.
        if (DeviceUtils.isTablet(getContext())) {
            final View contentView = getPopupContentView();
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            params.width = getMaxWidth();
            params.height = getMaxHeight();
            contentView.setLayoutParams(params);
        }
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        bindClick(findViewById(R.id.iv_close), v -> {
            dismiss();
        });

        // 精选案例
        bindClick(findViewById(R.id.tv_case_selection), v -> {
            ARouter.getInstance().build("/board/case/selection/index").navigation(getContext());
            // Records the entrance click with the tracking service after navigation has been
            // started.
            ServiceRouter.getService(CommonTrackService.class).trackBestKanbanEntranceClick();
        });

        // 收藏
        bindClick(findViewById(R.id.tv_star_board), v -> {
            FragmentRootActivity.startStarBoard(getContext());
        }, v -> {
        });

        // 归档
        bindClick(findViewById(R.id.tv_archive_board), v -> {
            FragmentRootActivity.startStarBoard(getContext());
        }, v -> {
        });
    }

    /**
     * throttleFirst passes the first click and drops any others within 500 ms, so taps at 0, 300
     * and 600 ms run clickAction at 0 and 600. clickAction runs on the main thread, and 500 ms
     * later the same click reaches throwableConsumer, also on the main thread.
     */
    public void bindClick(View view, Consumer clickAction, Consumer throwableConsumer) {
        // A null clickAction subscribes nothing, so the view gets no click handling from this
        // method.
        if (clickAction == null) {
            return;
        }
        com.jakewharton.rxbinding2.view.RxView.clicks(view)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(clickAction)
                .delay(500L, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(throwableConsumer);
    }

    /**
     * The same 500 ms throttle, but without the delayed second consumer.
     */
    public void bindClick(View viewGroup, Consumer clickAction) {
        if (clickAction == null) {
            return;
        }
        com.jakewharton.rxbinding2.view.RxView.clicks(viewGroup)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(clickAction);
    }
}
