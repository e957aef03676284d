/*
 * Adds RxJava lifecycle plumbing to the Fragmentation-based activity: each lifecycle step is
 * pushed into a BehaviorSubject, and disposables registered through addDisposable are all disposed
 * in onDestroy. Orientation is handled as in KBQMUIFragmentActivity: it is left alone unless
 * keepRequestedOrientation returns false, and on API 26 setRequestedOrientation is skipped for
 * translucent or floating windows detected by reflection. KBUIActivity builds on this to tie
 * throttled click subscriptions to the activity's lifetime.
 */
package cn.valmeno.xrb.base.ui.activity;

import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.CallSuper;

import cn.valmeno.xrb.base.service.utils.QtLog;

import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.disposables.Disposable;

import java.lang.reflect.Method;

@Deprecated
public class KBRxLifeActivity extends FragmentationBaseActivity {

    protected io.reactivex.disposables.CompositeDisposable disposables;
    /**
     * CREATE, START and RESUME are emitted after super, and PAUSE, STOP and DESTROY before super,
     * so the latest value names the step the activity is in.
     */
    private final io.reactivex.subjects.BehaviorSubject<ActivityEvent> lifecycleSubject = io.reactivex.subjects.BehaviorSubject.create();

    /**
     * 通过反射调用ActivityInfo的isTranslucentOrFloating()，判断窗口是否透明或浮动
     */
    private boolean isWindowTranslucent() {
        // Any reflection failure yields false, so the orientation request then goes through
        // normally.
        boolean result = false;
        try {
            TypedArray typedArray = obtainStyledAttributes((int[]) Class.forName("com.android.internal.R$styleable")
                    .getField("Window").get(null));
            Method method = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            method.setAccessible(true);
            result = (boolean) method.invoke(null, typedArray);
            method.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!keepRequestedOrientation()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        lifecycleSubject.onNext( ActivityEvent.CREATE);
    }



    @Override
    protected void onDestroy() {
        // Disposal happens before DESTROY is emitted and before super.onDestroy tears down the
        // Fragmentation delegate.
        disposeAll();

        lifecycleSubject.onNext( ActivityEvent.DESTROY);
        super.onDestroy();
    }

    @CallSuper
    @Override
    protected void onPause() {
        lifecycleSubject.onNext( ActivityEvent.PAUSE);
        super.onPause();
    }

    @CallSuper
    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext( ActivityEvent.RESUME);
    }

    @CallSuper
    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext( ActivityEvent.START);
    }

    @CallSuper
    @Override
    protected void onStop() {
        lifecycleSubject.onNext( ActivityEvent.STOP);
        super.onStop();
    }

    /**
     * 如果需要保持Activity方向,需要覆盖此方法
     *
     * @return 是否保持方向
     */
    public boolean keepRequestedOrientation() {
        // With the default true, onCreate never resets orientation; a subclass that returns false
        // gets SCREEN_ORIENTATION_UNSPECIFIED right after creation.
        return true;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Android O 上透明或浮动的窗口不设置方向
        if (Build.VERSION.SDK_INT == 26) {
            if (isWindowTranslucent()) {
                QtLog.logDebug("avoid calling setRequestedOrientation when Oreo.");
                return;
            }
        }

        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * 释放disposables管理的所有监听
     */
    protected void disposeAll() {
        // Once disposed, a CompositeDisposable stays disposed, and RxJava disposes anything added
        // to it later straight away.
        if (disposables != null) {
            disposables.dispose();
        }
    }

    /**
     * 将Disposable放入管理，在销毁的时候自动停止监听
     *
     * @param disposable disposable
     */
    public void addDisposable(Disposable disposable) {
        // Created lazily on the first add, so an activity that never registers anything keeps the
        // field null and disposeAll does nothing.
        if (disposables == null) {
            disposables = new io.reactivex.disposables.CompositeDisposable();
        }
        disposables.add(disposable);
    }
}
