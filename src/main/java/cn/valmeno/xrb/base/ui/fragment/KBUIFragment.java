/*
 * Fragment base on top of KBSupportFragment that keeps one inflated root view across view
 * recreations, pushes each lifecycle callback as a FragmentEvent onto a BehaviorSubject, and runs
 * the abstract lazyLoad once its gating flags allow it. onCreate gives the arguments to
 * parseArguments, and the first onCreateView inflates getLayoutId, then calls bindViews,
 * restoreState (only with saved state), initViews and initData in that order. onViewCreated calls
 * initListeners and marks the view as created. tryLazyLoad is attempted from onActivityCreated and
 * from each setUserVisibleHint call, and onDestroy clears the Rx disposables and resets the
 * lazy-load flags.
 */
package cn.valmeno.xrb.base.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import cn.valmeno.xrb.base.service.utils.QtLog;

import com.trello.rxlifecycle3.android.FragmentEvent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.TimeUnit;

public abstract class KBUIFragment extends KBSupportFragment {
    /**
     * Created by the first addDisposable call; onDestroy clears it, which disposes the members but
     * keeps the container reusable.
     */
    protected CompositeDisposable disposables;
    /**
     * A BehaviorSubject keeps the latest value, so this always holds the most recent lifecycle
     * event reached.
     */
    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();
    /**
     * Set once lazyLoad has run; tryLazyLoad skips further runs until force is passed or onDestroy
     * resets it.
     */
    protected boolean lazyLoaded;
    protected View rootView;
    /**
     * Holds the last setUserVisibleHint value; it matters only when isUserVisibilityRequired
     * returns true.
     */
    protected boolean userVisible;
    /**
     * True from onViewCreated until onDestroy; onDestroyView leaves it set because rootView is
     * kept.
     */
    protected boolean viewCreated;

    public void clearDisposables() {
        CompositeDisposable disposables = this.disposables;
        if (disposables != null) {
            disposables.clear();
        }
    }

    public abstract void lazyLoad();

    protected void initData() {
    }

    @Override // cn.valmeno.xrb.base.ui.fragment.KBSupportFragment, androidx.fragment.app.Fragment
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        // onViewCreated has already set viewCreated by this point, so with no visibility
        // requirement the first lazyLoad happens here.
        lazyLoadIfNeeded();
        QtLog.logDebug("KBUIFragment", getClass().getSimpleName() + " onActivityCreated " + hashCode());
    }

    @Override // androidx.fragment.app.Fragment
    @CallSuper
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Events from ATTACH, CREATE, CREATE_VIEW, START and RESUME are pushed after super; those
        // from PAUSE, STOP, DESTROY_VIEW, DESTROY and DETACH are pushed before super.
        this.lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override // androidx.fragment.app.Fragment
    @CallSuper
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        this.lifecycleSubject.onNext(FragmentEvent.CREATE);
        // The activity is already attached here, since onAttach precedes onCreate, which
        // KBLoginFragment relies on when its parseArguments reads getActivity.
        parseArguments(getArguments());
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // A cached rootView is reused and the init hooks are skipped; it is first detached from
        // its old parent, because adding a view that still has a parent throws
        // IllegalStateException.
        View view = this.rootView;
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(this.rootView);
            }
        } else {
            // attachToRoot is false so the container only supplies layout params; the fragment
            // manager attaches the returned view.
            this.rootView = layoutInflater.inflate(getLayoutId(), viewGroup, false);
            bindViews(this.rootView);
            // restoreState runs only on this first inflation and only when saved state exists,
            // after bindViews and before initViews.
            if (bundle != null) {
                restoreState(bundle);
            }
            initViews(this.rootView);
            initData();
        }
        QtLog.logDebug("KBUIFragment", getClass().getSimpleName() + " onCreateView ");
        return this.rootView;
    }

    @Override // androidx.fragment.app.Fragment
    @CallSuper
    public void onDestroy() {
        // After this runs, viewCreated and lazyLoaded are false, so if the same instance later
        // gets a new onViewCreated, tryLazyLoad can run lazyLoad again.
        this.lifecycleSubject.onNext(FragmentEvent.DESTROY);
        clearDisposables();
        super.onDestroy();
        this.viewCreated = false;
        this.lazyLoaded = false;
    }

    @Override // androidx.fragment.app.Fragment
    @CallSuper
    public void onDestroyView() {
        this.lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override // androidx.fragment.app.Fragment
    @CallSuper
    public void onDetach() {
        this.lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }

    @Override // androidx.fragment.app.Fragment
    @CallSuper
    public void onPause() {
        this.lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
        QtLog.logDebug("KBUIFragment", getClass().getSimpleName() + " onPause " + hashCode());
    }

    @Override // androidx.fragment.app.Fragment
    @CallSuper
    public void onResume() {
        super.onResume();
        this.lifecycleSubject.onNext(FragmentEvent.RESUME);
        QtLog.logDebug("KBUIFragment", getClass().getSimpleName() + " onResume " + hashCode());
    }

    @Override // androidx.fragment.app.Fragment
    @CallSuper
    public void onStart() {
        super.onStart();
        this.lifecycleSubject.onNext(FragmentEvent.START);
        QtLog.logDebug("KBUIFragment", getClass().getSimpleName() + " onStart " + hashCode());
    }

    @Override // androidx.fragment.app.Fragment
    @CallSuper
    public void onStop() {
        this.lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
        QtLog.logDebug("KBUIFragment", getClass().getSimpleName() + " onStop " + hashCode());
    }

    @Override // androidx.fragment.app.Fragment
    @CallSuper
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
        initListeners();
        // Set after initListeners, so a later lazyLoad finds listeners in place; setting it here
        // does not itself trigger tryLazyLoad.
        this.viewCreated = true;
        QtLog.logDebug("KBUIFragment", getClass().getSimpleName() + " onViewCreated " + hashCode());
    }

    @Override // cn.valmeno.xrb.base.ui.fragment.KBSupportFragment, androidx.fragment.app.Fragment
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        // Each hint change retries the load; a true hint that arrives before the view exists
        // returns false, and the later onActivityCreated call picks it up.
        lazyLoadIfNeeded();
        QtLog.logDebug("KBUIFragment", getClass().getSimpleName() + " setUserVisibleHint " + isVisibleToUser + " " + hashCode());
    }

    protected void bindViews(View view) {
    }

    public boolean lazyLoadIfNeeded() {
        return tryLazyLoad(false);
    }

    protected void parseArguments(Bundle bundle) {
    }

    protected void restoreState(Bundle bundle) {
    }

    // Runs lazyLoad once the view exists (and, when required, the fragment is visible); force repeats it.
    public boolean tryLazyLoad(boolean force) {
        // Trace with the requirement on, visible and view created: the first call runs lazyLoad
        // and sets lazyLoaded, a second call with force false returns false, and force true runs
        // it again. Without the requirement, only viewCreated and the lazyLoaded or force check
        // decide.
        if (isUserVisibilityRequired()) {
            if (this.userVisible && this.viewCreated && (!this.lazyLoaded || force)) {
                lazyLoad();
                this.lazyLoaded = true;
                return true;
            }
            return false;
        } else if (this.viewCreated && (!this.lazyLoaded || force)) {
            lazyLoad();
            this.lazyLoaded = true;
            return true;
        } else {
            return false;
        }
    }

    public void addDisposable(Disposable disposable) {
        if (this.disposables == null) {
            this.disposables = new CompositeDisposable();
        }
        this.disposables.add(disposable);
    }

    protected <T extends View> T findView(int id) {
        // rootView is null until the first onCreateView, so calling this earlier throws
        // NullPointerException.
        return this.rootView.findViewById(id);
    }

    /**
     * The layout resource inflated once by the first onCreateView.
     */
    protected abstract int getLayoutId();

    protected void initListeners() {
    }

    protected void initViews(View view) {
    }

    /**
     * Overriding this to return true makes tryLazyLoad also wait for a true setUserVisibleHint.
     */
    protected boolean isUserVisibilityRequired() {
        return false;
    }

    public void setThrottledClickListener(View view, Consumer consumer) {
        if (consumer == null) {
            return;
        }
        // Only the first click in each 500 ms window gets through, delivered on the main thread;
        // the subscription goes into disposables and ends in onDestroy, and a null consumer
        // returns before anything is subscribed.
        addDisposable(com.jakewharton.rxbinding2.view.RxView.clicks(view).throttleFirst(500L, TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(consumer));
    }
}
