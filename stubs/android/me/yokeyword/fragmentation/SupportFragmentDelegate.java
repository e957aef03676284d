// Stand-in for Fragmentation's SupportFragmentDelegate (me.yokeyword:fragmentation, not served): tracks
// whether an ISupportFragment is visible to the user (resumed, not hidden, visible hint), tells it through
// onLazyInitView (first time), onSupportVisible and onSupportInvisible, and loads and switches its children.
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragmentDelegate {
    private final ISupportFragment mSupportF;
    private final Fragment mFragment;
    private FragmentActivity _mActivity;
    private FragmentAnimator mFragmentAnimator;
    private Bundle mSavedInstanceState;
    private boolean mVisible;
    private boolean mLazyInitDone;

    public SupportFragmentDelegate(ISupportFragment support) {
        mSupportF = support;
        mFragment = (Fragment) support;
    }

    public void onAttach(Activity activity) {
        _mActivity = (FragmentActivity) activity;
    }

    public FragmentActivity getActivity() {
        return _mActivity;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        mSavedInstanceState = savedInstanceState;
        mFragmentAnimator = mSupportF.onCreateFragmentAnimator();
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // In this stub the enter animation is reported as ended as soon as the activity is
        // created, unlike Fragmentation, which waits for the fragment's enter animation to finish
        // first.
        mSupportF.onEnterAnimationEnd(savedInstanceState);
    }

    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (mFragmentAnimator == null || mFragment.getParentFragment() != null) {
            return null;
        }
        // In this stub the transit and nextAnim arguments are ignored and the pop animations are
        // never chosen, unlike Fragmentation, which plays popEnter and popExit when navigating
        // back.
        int anim = enter ? mFragmentAnimator.getEnter() : mFragmentAnimator.getExit();
        return anim == 0 ? null : AnimationUtils.loadAnimation(mFragment.requireContext(), anim);
    }

    public void onResume() {
        updateVisible();
    }

    public void onPause() {
        updateVisible();
    }

    public void onHiddenChanged(boolean hidden) {
        updateVisible();
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        updateVisible();
    }

    public void onDestroyView() {
        mLazyInitDone = false;
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @SuppressWarnings("deprecation")
    private void updateVisible() {
        boolean visible = mFragment.isResumed() && !mFragment.isHidden() && mFragment.getUserVisibleHint()
                && (mFragment.getParentFragment() == null || !mFragment.getParentFragment().isHidden());
        if (visible == mVisible) {
            return;
        }
        mVisible = visible;
        if (visible) {
            if (!mLazyInitDone) {
                mLazyInitDone = true;
                mSupportF.onLazyInitView(mSavedInstanceState);
            }
            mSupportF.onSupportVisible();
        } else {
            mSupportF.onSupportInvisible();
        }
    }

    public boolean isSupportVisible() {
        return mVisible;
    }

    public void onEnterAnimationEnd(@Nullable Bundle savedInstanceState) {
    }

    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        return _mActivity instanceof ISupportActivity ? ((ISupportActivity) _mActivity).getFragmentAnimator() : null;
    }

    public FragmentAnimator getFragmentAnimator() {
        return mFragmentAnimator;
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    public boolean onBackPressedSupport() {
        return false;
    }

    /** Adds the fragments to this fragment's container, showing the one at showPosition. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentTransaction transaction = mFragment.getChildFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            Fragment to = (Fragment) toFragments[i];
            transaction.add(containerId, to, to.getClass().getName());
            if (i != showPosition) {
                transaction.hide(to);
            }
        }
        transaction.commit();
    }

    /** Shows showFragment and hides the other children of this fragment. */
    public void showHideFragment(ISupportFragment showFragment) {
        FragmentManager fragmentManager = mFragment.getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment != showFragment && fragment instanceof ISupportFragment) {
                transaction.hide(fragment);
            }
        }
        transaction.show((Fragment) showFragment).commit();
    }
}
