/*
 * Defines the template that concrete screens fill in: onCreate runs prepareData, preInit, an
 * optional translucent status bar, setContentView with the layout id from isWindowTranslucent,
 * then initView, initData, initListener and afterInit, in that order. A DataException from any
 * step finishes the activity instead of crashing. Clicks go through throttled RxBinding streams
 * that are disposed with the activity.
 */
package cn.valmeno.xrb.base.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;

import cn.valmeno.xrb.base.sdk.exception.DataException;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public abstract class KBUIActivity extends KBRxLifeActivity {


    /**
     * 设置点击监听事件,带有事件拦截
     *
     * @param view     需要设置的view
     * @param consumer 点击回调
     */
    public void setThrottledClickListener(View view, Consumer consumer) {
        // A null consumer adds no listener. throttleFirst passes the first click and drops the
        // rest for 500 ms, so clicks at 0, 200 and 600 ms fire twice, at 0 and 600.
        if (consumer == null) {
            return;
        }
        addDisposable(com.jakewharton.rxbinding2.view.RxView.clicks(view)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(consumer)
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            prepareData();
            preInit();
            if (translucentFull()) {
                com.qmuiteam.qmui.util.QMUIStatusBarHelper.translucent(this);
            }
            // The int from isWindowTranslucent is the layout resource id, as its @LayoutRes
            // annotation declares; it is separate from the parent's private boolean method of the
            // same name.
            setContentView(isWindowTranslucent());
            initView();
            initData();
            initListener();
            afterInit();
        } catch (DataException e) {
            e.printStackTrace();
            finish();
        }
    }

    public void afterInit() {
    }

    protected void prepareData() throws DataException {
    }

    protected abstract void initData();

    protected void preInit() {
    }

    protected abstract void initListener();

    @LayoutRes
    public abstract int isWindowTranslucent();

    /** Whether the content is laid out under a translucent status bar. */
    protected boolean translucentFull() {
        return true;
    }

    //数据初始化前，可能需要对界面样式做出修改，此时应该重写该方法
    protected void initView() {
    }

}
