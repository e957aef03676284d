/*
 * A FrameLayout that keeps a checked flag and adds state_checked to its drawable state while
 * checked, so state-list drawables on it, or on children that duplicate its state, can follow it.
 */
package cn.valmeno.xrb.board.ui.widget.label;

import android.content.Context;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * 可记录选中状态的标签容器
 */
public class CheckableTagLayout extends FrameLayout implements Checkable {
    public CheckableTagLayout(Context context) {
        super(context);
    }

    private boolean checked;
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    public View getTagView(){
        return getChildAt(0);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // The extra slot leaves room for the merged state_checked entry.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change rebuilds the drawable state, which calls back into
        // onCreateDrawableState.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
