// Stand-in for QMUI arch's QMUIFragment (com.qmuiteam:arch, not served): a fragment that builds its view in
// onCreateView() once and keeps it while on the back stack, lives in a QMUIFragmentActivity's container and
// starts and pops its sibling fragments.
package com.qmuiteam.qmui.arch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

public abstract class QMUIFragment extends Fragment {
    public static final TransitionConfig SLIDE_TRANSITION_CONFIG = new TransitionConfig(
            android.R.anim.slide_in_left, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.slide_out_right);

    public static final class TransitionConfig {
        public final int enter;
        public final int exit;
        public final int popenter;
        public final int popout;

        public TransitionConfig(int enter, int exit, int popenter, int popout) {
            this.enter = enter;
            this.exit = exit;
            this.popenter = popenter;
            this.popout = popout;
        }
    }

    /** The view made once and kept while the fragment is on the back stack: the screens set their views up once. */
    private View rootView;
    private boolean rootViewNew;

    protected abstract View onCreateView();

    protected void onViewCreated(@NonNull View rootView) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootViewNew = rootView == null;
        if (rootViewNew) {
            rootView = onCreateView();
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (rootViewNew) {
            onViewCreated(view);
        }
    }

    public LifecycleOwner getLazyViewLifecycleOwner() {
        return getViewLifecycleOwner();
    }

    public TransitionConfig onFetchTransitionConfig() {
        return SLIDE_TRANSITION_CONFIG;
    }

    public QMUIFragmentActivity getBaseFragmentActivity() {
        return (QMUIFragmentActivity) getActivity();
    }

    public int startFragment(QMUIFragment fragment) {
        return getBaseFragmentActivity().startFragment(fragment);
    }

    public int startFragmentAndDestroyCurrent(QMUIFragment fragment) {
        return getBaseFragmentActivity().startFragmentAndDestroyCurrent(fragment, true);
    }

    /** The last fragment of the container finishes its activity. */
    protected void popBackStack() {
        FragmentManager fragmentManager = getParentFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else {
            requireActivity().finish();
        }
    }

    /** Pops the fragments above the one of the given class, which becomes current. */
    protected void popBackStack(Class<? extends QMUIFragment> cls) {
        getParentFragmentManager().popBackStack(cls.getSimpleName(), 0);
    }

    protected void onBackPressed() {
        popBackStack();
    }
}
