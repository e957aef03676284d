/*
 * Logs each fragment lifecycle event at warn level, tagged with the fragment's simple class name,
 * and marks every fragment it sees as created to be retained.
 */
package cn.valmeno.xrb.base.ui.config;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.valmeno.xrb.base.service.utils.QtLog;

public class FragmentLifecycleCallbacksImpl extends FragmentManager.FragmentLifecycleCallbacks {

    @Override
    public void onFragmentActivityCreated(FragmentManager fm, Fragment f,
            Bundle savedInstanceState) {
        QtLog.logWarn(
                f.getClass().getSimpleName() + " - onFragmentActivityCreated");
    }

    @Override
    public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
        QtLog.logWarn(f.getClass().getSimpleName() + " - onFragmentAttached");
    }

    @Override
    public void onFragmentCreated(FragmentManager fm, Fragment f,
            Bundle savedInstanceState) {
        QtLog.logWarn(f.getClass().getSimpleName() + " - onFragmentCreated");
        // Retention is forced on every fragment passing through this callback, so each one keeps
        // its instance across configuration changes, not only fragments that opt in.
        f.setRetainInstance(true);
    }

    @Override
    public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
        QtLog.logWarn(f.getClass().getSimpleName() + " - onFragmentDestroyed");
    }

    @Override
    public void onFragmentDetached(FragmentManager fm, Fragment f) {
        QtLog.logWarn(f.getClass().getSimpleName() + " - onFragmentDetached");
    }

    @Override
    public void onFragmentPaused(FragmentManager fm, Fragment f) {
        QtLog.logWarn(f.getClass().getSimpleName() + " - onFragmentPaused");
    }

    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment f) {
        QtLog.logWarn(f.getClass().getSimpleName() + " - onFragmentResumed");
    }

    @Override
    public void onFragmentSaveInstanceState(FragmentManager fm, Fragment f,
            Bundle outState) {
        QtLog.logWarn(
                f.getClass().getSimpleName() + " - onFragmentSaveInstanceState");
    }

    @Override
    public void onFragmentStarted(FragmentManager fm, Fragment f) {
        QtLog.logWarn(f.getClass().getSimpleName() + " - onFragmentStarted");
    }

    @Override
    public void onFragmentStopped(FragmentManager fm, Fragment f) {
        QtLog.logWarn(f.getClass().getSimpleName() + " - onFragmentStopped");
    }

    @Override
    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v,
            Bundle savedInstanceState) {
        QtLog.logWarn(f.getClass().getSimpleName() + " - onFragmentViewCreated");
    }

    @Override
    public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
        QtLog.logWarn(f.getClass().getSimpleName() + " - onFragmentViewDestroyed");
    }
}
