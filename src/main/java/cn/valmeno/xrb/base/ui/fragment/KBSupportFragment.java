/*
 * Fragment base that forwards the AndroidX lifecycle callbacks and the ISupportFragment hooks to
 * one SupportFragmentDelegate from the Fragmentation library, which handles back presses,
 * transition animations, support visibility and fragment results. Most callbacks call super first
 * and the delegate second; onDestroy and onDestroyView call the delegate first. onAttach also
 * keeps the host as an AppCompatActivity for subclasses, and the two start methods hand fragment
 * loading to the same delegate.
 */
package cn.valmeno.xrb.base.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.Animation;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragmentDelegate;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public abstract class KBSupportFragment extends Fragment implements ISupportFragment {
    protected AppCompatActivity activity;
    /**
     * Built in the field initializer so it exists before the first lifecycle callback; every
     * forwarded method below goes to this one instance, and getSupportDelegate exposes it.
     */
    final SupportFragmentDelegate delegate = new SupportFragmentDelegate(this);

    @Override // me.yokeyword.fragmentation.ISupportFragment
    public boolean onBackPressedSupport() {
        // Returns whatever the delegate decides, true meaning the back press was consumed by this
        // fragment.
        return this.delegate.onBackPressedSupport();
    }

    @Override // me.yokeyword.fragmentation.ISupportFragment
    public FragmentAnimator onCreateFragmentAnimator() {
        return this.delegate.onCreateFragmentAnimator();
    }

    @Override // me.yokeyword.fragmentation.ISupportFragment
    public final boolean isSupportVisible() {
        return this.delegate.isSupportVisible();
    }

    @Override // me.yokeyword.fragmentation.ISupportFragment
    public void onSupportVisible() {
        this.delegate.onSupportVisible();
    }

    @Override // me.yokeyword.fragmentation.ISupportFragment
    public void onSupportInvisible() {
        this.delegate.onSupportInvisible();
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        this.delegate.onActivityCreated(bundle);
    }

    @Override // androidx.fragment.app.Fragment
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.delegate.onAttach(activity);
        // The host comes back from the delegate and is cast, so attaching to an activity that is
        // not an AppCompatActivity throws ClassCastException.
        this.activity = (AppCompatActivity) this.delegate.getActivity();
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        this.delegate.onCreate(bundle);
    }

    @Override // androidx.fragment.app.Fragment
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // The Animation comes only from the delegate; the Fragment default result is not used.
        return this.delegate.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        // Teardown runs the delegate before super, the reverse of the setup callbacks, which call
        // super first.
        this.delegate.onDestroy();
        super.onDestroy();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        // Same order as onDestroy: the delegate handles the view's teardown before super.
        this.delegate.onDestroyView();
        super.onDestroyView();
    }

    @Override // androidx.fragment.app.Fragment
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden state, pause, resume, saved state and the visibility hint all reach the delegate
        // after the Fragment default has run.
        this.delegate.onHiddenChanged(hidden);
    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        super.onPause();
        this.delegate.onPause();
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        this.delegate.onResume();
    }

    @Override // androidx.fragment.app.Fragment
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.delegate.onSaveInstanceState(bundle);
    }

    @Override // androidx.fragment.app.Fragment
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The delegate receives every hint change, so subclasses overriding this must call super
        // to keep the delegate informed.
        this.delegate.setUserVisibleHint(isVisibleToUser);
    }

    @Override // me.yokeyword.fragmentation.ISupportFragment
    public void onEnterAnimationEnd(Bundle bundle) {
        // The two ISupportFragment hooks below hand the saved-state Bundle straight to the
        // delegate.
        this.delegate.onEnterAnimationEnd(bundle);
    }

    @Override // me.yokeyword.fragmentation.ISupportFragment
    public void onLazyInitView(@Nullable Bundle bundle) {
        this.delegate.onLazyInitView(bundle);
    }

    @Override // me.yokeyword.fragmentation.ISupportFragment
    public SupportFragmentDelegate getSupportDelegate() {
        return this.delegate;
    }

    @Override // me.yokeyword.fragmentation.ISupportFragment
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        // requestCode, resultCode and data go to the delegate unchanged.
        this.delegate.onFragmentResult(requestCode, resultCode, data);
    }

    /**
     * The host activity under the name Fragmentation's fragments give it.
     */
    public AppCompatActivity get_mActivity() {
        return this.activity;
    }

    public void startFragment(ISupportFragment fragment) {
        // Passes the single fragment to the delegate's showHideFragment rather than building a
        // transaction here.
        this.delegate.showHideFragment(fragment);
    }

    public void startFragmentForResult(int containerId, int showPosition, ISupportFragment... fragments) {
        // Loads every given fragment as a root into containerId and shows the one at showPosition;
        // with three fragments and showPosition 1, the second is shown.
        this.delegate.loadMultipleRootFragment(containerId, showPosition, fragments);
    }
}
