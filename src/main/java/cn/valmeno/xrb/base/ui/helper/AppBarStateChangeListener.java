/*
 * Turns the vertical offset reported by an AppBarLayout into one of three states (expanded,
 * collapsed or in between) and notifies subclasses. The last state is kept so that onStateChanged
 * fires only on transitions, while onOffset receives every raw offset.
 */
package cn.valmeno.xrb.base.ui.helper;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Starts as IDLE, so a first offset that lands between the limits fires no state callback.
     */
    private State state = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // Offset 0 is checked first, so when the total scroll range is also 0 the bar counts as
        // expanded, not collapsed.
        if (i == 0) {
            if (state != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            state = State.EXPANDED;
        } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
            if (state != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            state = State.COLLAPSED;
        } else {
            if (state != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE);
            }
            state = State.IDLE;
        }
        // Runs after any state callback, on every offset change.
        onOffset(i);
    }

    public abstract void onOffset(int i);

    public void onStateChanged(AppBarLayout appBarLayout, State state) {
    }
}
