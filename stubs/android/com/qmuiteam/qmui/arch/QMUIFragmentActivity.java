// Stand-in for QMUI arch's QMUIFragmentActivity (com.qmuiteam:arch, not served): a container activity. It
// shows the first fragment its intent names (by the id of the app's <Activity>_FragmentFinder) or else its
// @DefaultFirstFragment, starts fragments onto a back stack and hands the back press to the current one.
package com.qmuiteam.qmui.arch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.qmuiteam.qmui.arch.annotation.DefaultFirstFragment;
import com.qmuiteam.qmui.arch.first.FirstFragmentFinder;

public abstract class QMUIFragmentActivity extends QMUIActivity {
    private static final String QMUI_INTENT_DST_FRAGMENT = "qmui_intent_dst_fragment";
    private static final String QMUI_INTENT_FRAGMENT_ARG = "qmui_intent_fragment_arg";

    protected abstract int getContextViewId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(getContextViewId());
        setContentView(container);
        if (savedInstanceState == null) {
            QMUIFragment firstFragment = createFirstFragment();
            if (firstFragment != null) {
                String tag = firstFragment.getClass().getSimpleName();
                getSupportFragmentManager().beginTransaction()
                        .add(getContextViewId(), firstFragment, tag)
                        .addToBackStack(tag)
                        .commit();
            }
        }
    }

    @Nullable
    private QMUIFragment createFirstFragment() {
        Class<? extends QMUIFragment> fragmentClass = null;
        int id = getIntent().getIntExtra(QMUI_INTENT_DST_FRAGMENT, -1);
        FirstFragmentFinder finder = findFragmentFinder(getClass());
        if (id != -1 && finder != null) {
            fragmentClass = finder.getFragmentClassById(id);
        }
        if (fragmentClass == null) {
            DefaultFirstFragment annotation = getClass().getAnnotation(DefaultFirstFragment.class);
            if (annotation == null) {
                return null;
            }
            fragmentClass = annotation.value();
        }
        try {
            QMUIFragment fragment = fragmentClass.newInstance();
            fragment.setArguments(getIntent().getBundleExtra(QMUI_INTENT_FRAGMENT_ARG));
            return fragment;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + fragmentClass, e);
        }
    }

    @Nullable
    private static FirstFragmentFinder findFragmentFinder(Class<?> activityClass) {
        try {
            return (FirstFragmentFinder) Class.forName(activityClass.getName() + "_FragmentFinder").newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public FragmentManager getContainerFragmentManager() {
        return getSupportFragmentManager();
    }

    @Nullable
    public QMUIFragment getCurrentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(getContextViewId());
        return fragment instanceof QMUIFragment ? (QMUIFragment) fragment : null;
    }

    /** Returns the back stack entry id of the transaction. */
    public int startFragment(QMUIFragment fragment) {
        QMUIFragment.TransitionConfig config = fragment.onFetchTransitionConfig();
        String tag = fragment.getClass().getSimpleName();
        return getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(config.enter, config.exit, config.popenter, config.popout)
                .replace(getContextViewId(), fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /** Pops the current fragment and starts the given one in its place. */
    public int startFragmentAndDestroyCurrent(QMUIFragment fragment, boolean useNewTransitionConfigWhenPop) {
        // The useNewTransitionConfigWhenPop flag is ignored in this stub, while in QMUI it chooses
        // whether popping the new fragment plays the new fragment's transition config or the one
        // of the fragment it replaced.
        getSupportFragmentManager().popBackStack();
        return startFragment(fragment);
    }

    @Override
    protected void doOnBackPressed() {
        QMUIFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onBackPressed();
        } else {
            super.doOnBackPressed();
        }
    }

    public static Intent intentOf(Context context, Class<? extends QMUIFragmentActivity> activityClass,
                                  Class<? extends QMUIFragment> firstFragment) {
        return intentOf(context, activityClass, firstFragment, null);
    }

    public static Intent intentOf(Context context, Class<? extends QMUIFragmentActivity> activityClass,
                                  Class<? extends QMUIFragment> firstFragment, @Nullable Bundle fragmentArgs) {
        Intent intent = new Intent(context, activityClass);
        FirstFragmentFinder finder = findFragmentFinder(activityClass);
        if (finder != null) {
            intent.putExtra(QMUI_INTENT_DST_FRAGMENT, finder.getIdByFragmentClass(firstFragment));
        }
        if (fragmentArgs != null) {
            intent.putExtra(QMUI_INTENT_FRAGMENT_ARG, fragmentArgs);
        }
        return intent;
    }
}
