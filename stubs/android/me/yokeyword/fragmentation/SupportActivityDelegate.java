// Stand-in for Fragmentation's SupportActivityDelegate (me.yokeyword:fragmentation, not served): loads the
// root fragment of an ISupportActivity and routes the back press to the fragment on top.
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivityDelegate {
    private final ISupportActivity mSupport;
    private final FragmentActivity mActivity;
    private FragmentAnimator mFragmentAnimator;

    public SupportActivityDelegate(ISupportActivity support) {
        mSupport = support;
        mActivity = (FragmentActivity) support;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        mFragmentAnimator = mSupport.onCreateFragmentAnimator();
    }

    public void onPostCreate(@Nullable Bundle savedInstanceState) {
    }

    public void onDestroy() {
    }

    public FragmentAnimator getFragmentAnimator() {
        return mFragmentAnimator;
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        // Gives the platform's fade animations in this stub, unlike Fragmentation, whose default
        // animator is its vertical slide animator.
        return new FragmentAnimator(android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** Touches are never held back: there is no transition that must finish first. */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        // In this stub the root fragment is not put on the back stack, unlike Fragmentation, which
        // adds it there, so the entry count that onBackPressedSupport checks leaves it out.
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(containerId, (Fragment) toFragment, toFragment.getClass().getName())
                .commit();
    }

    /** The visible fragment on top handles the back press first, else the activity does. */
    public void onBackPressed() {
        ISupportFragment top = topVisibleFragment(mActivity.getSupportFragmentManager());
        if (top == null || !top.onBackPressedSupport()) {
            mSupport.onBackPressedSupport();
        }
    }

    public void onBackPressedSupport() {
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else {
            ActivityCompat.finishAfterTransition(mActivity);
        }
    }

    @Nullable
    static ISupportFragment topVisibleFragment(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof ISupportFragment && fragment.isResumed() && !fragment.isHidden()) {
                ISupportFragment child = topVisibleFragment(fragment.getChildFragmentManager());
                return child != null ? child : (ISupportFragment) fragment;
            }
        }
        return null;
    }
}
