/*
 * QMUI-based fragment base that supplies template hooks. onCreate passes the arguments Bundle to
 * parseArguments, onCreateView inflates the layout named by getLayoutId, and onViewCreated calls
 * initViews and then initData. Once the activity is created, the fragment observes the lazy view
 * lifecycle owner, so the first ON_RESUME from it calls onLazyLoad. Rx subscriptions made through
 * addDisposable or setThrottledClickListener are gathered in one CompositeDisposable and cleared
 * in onDestroy.
 */
package cn.valmeno.xrb.base.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import cn.valmeno.xrb.base.service.utils.QtLog;

import com.qmuiteam.qmui.arch.QMUIFragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public abstract class KBQMUIFragment extends QMUIFragment implements LifecycleObserver {
    /**
     * Created on the first addDisposable call and null until then, which is why clearDisposables
     * checks for null.
     */
    private CompositeDisposable disposables;
    /**
     * Set on the first lazy resume and never reset in this class, so onLazyLoad runs at most once
     * per instance.
     */
    private volatile boolean lazyLoaded;

    public void clearDisposables() {
        CompositeDisposable disposables = this.disposables;
        if (disposables != null) {
            disposables.clear();
        }
    }

    @Override // com.qmuiteam.qmui.arch.QMUIFragment
    protected void onViewCreated(@NonNull View view) {
        super.onViewCreated(view);
        QtLog.logError("onViewCreated --- rootView " + getClass().getName());
        initViews(view);
        initData();
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        // onLazyPause and onLazyResume receive events from the lifecycle returned by
        // getLazyViewLifecycleOwner, not from this fragment's own onPause and onResume.
        getLazyViewLifecycleOwner().getLifecycle().addObserver(this);
    }

    @Override // com.qmuiteam.qmui.arch.QMUIFragment, androidx.fragment.app.Fragment
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // getArguments gives null when no arguments were set, so overrides of parseArguments must
        // accept null; KBQMUILoginFragment uses this hook to fetch its Lander.
        parseArguments(getArguments());
        QtLog.logError("---- onCreate");
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        // Subscriptions are cleared before super.onDestroy. clear disposes the members but leaves
        // the container usable, so a later addDisposable still works.
        clearDisposables();
        super.onDestroy();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDetach() {
        super.onDetach();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onLazyPause() {
    }

    // Runs onLazyLoad only on the first resume.
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onLazyResume() {
        if (this.lazyLoaded) {
            return;
        }
        // The flag is set before onLazyLoad runs, so a resume that arrives during onLazyLoad
        // returns early instead of starting it again.
        this.lazyLoaded = true;
        onLazyLoad();
    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        super.onPause();
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
    }

    @Override // androidx.fragment.app.Fragment
    public void onStart() {
        super.onStart();
    }

    @Override // androidx.fragment.app.Fragment
    public void onStop() {
        super.onStop();
    }

    @Override // com.qmuiteam.qmui.arch.QMUIFragment
    protected View onCreateView() {
        // -1 is the default getLayoutId value; returning null leaves the fragment without an
        // inflated content view.
        if (getLayoutId() == -1) {
            return null;
        }
        // With a null root, the inflated root gets no parent to build layout params from its XML
        // layout attributes.
        return LayoutInflater.from(getActivity()).inflate(getLayoutId(), null);
    }

    public void addDisposable(Disposable disposable) {
        if (this.disposables == null) {
            this.disposables = new CompositeDisposable();
        }
        this.disposables.add(disposable);
    }

    protected <T extends View> T findView(View view, int id) {
        return view.findViewById(id);
    }

    @LayoutRes
    protected int getLayoutId() {
        return -1;
    }

    protected void initData() {
    }

    protected void initViews(View view) {
    }

    protected void onLazyLoad() {
    }

    protected void parseArguments(Bundle bundle) {
    }

    public void setThrottledClickListener(View view, Consumer consumer) {
        if (consumer == null) {
            return;
        }
        // throttleFirst passes the first click in each 500 ms window and drops the rest: clicks at
        // 0, 200 and 600 ms deliver the ones at 0 and 600. Results arrive on the main thread, and
        // the subscription is tracked so onDestroy clears it.
        addDisposable(com.jakewharton.rxbinding2.view.RxView.clicks(view).throttleFirst(500L, TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(consumer));
    }
}
