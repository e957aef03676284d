package cn.valmeno.xrb.board.ui.widget.bottom;

import android.view.animation.DecelerateInterpolator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.lxj.xpopup.animator.PopupAnimator;

/**
 * <h1>缩放逐渐出现</h1>
 */
public class ScaleFadeAnimator extends PopupAnimator {

    public int getDuration() {
        return 200;
    }

    /**
     * The view grows out of its bottom-left corner. This needs the measured height, which is why
     * initAnimator() posts it.
     */
    private void setPivotBottomLeft() {
        this.targetView.setPivotX(0.0F);
        this.targetView.setPivotY(this.targetView.getMeasuredHeight());
    }

    @Override
    public void animateShow() {
        this.targetView.animate().scaleX(1.0F).scaleY(1.0F).alpha(1.0F).setDuration((long)this.getDuration()).setInterpolator(new DecelerateInterpolator()).start();
    }

    @Override
    public void initAnimator() {
        // The view starts fully shrunk and transparent. The pivot is set in a post because the
        // measured height may still be 0 at this point.
        this.targetView.setScaleX(0.0F);
        this.targetView.setScaleY(0.0F);
        this.targetView.setAlpha(0.0F);
        this.targetView.post(new Runnable() {
            public void run() {
                ScaleFadeAnimator.this.setPivotBottomLeft();
            }
        });
    }

    @Override
    public void animateDismiss() {
        // Hiding takes 500 ms, longer than the 200 ms from getDuration() used by animateShow().
        this.targetView.animate().scaleX(0.0F).scaleY(0.0F).alpha(0.0F).setDuration(500L).setInterpolator(new FastOutSlowInInterpolator()).start();
    }

}
