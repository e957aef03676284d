package cn.valmeno.xrb.board.ui.widget.bottom;

import android.view.animation.DecelerateInterpolator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.lxj.xpopup.b.b;

/**
 * <h1>缩放逐渐出现</h1>
 */
public class ScaleFadeAnimator extends b {

    public int getDuration() {
        return 200;
    }

    /**
     * The view grows out of its bottom-left corner. This needs the measured height, which is why
     * c() posts it.
     */
    private void setPivotBottomLeft() {
        this.a_5.setPivotX(0.0F);
        this.a_5.setPivotY(this.a_5.getMeasuredHeight());
    }

    @Override
    public void b() {
        this.a_5.animate().scaleX(1.0F).scaleY(1.0F).alpha(1.0F).setDuration((long)this.getDuration()).setInterpolator(new DecelerateInterpolator()).start();
    }

    @Override
    public void c() {
        // The view starts fully shrunk and transparent. The pivot is set in a post because the
        // measured height may still be 0 at this point.
        this.a_5.setScaleX(0.0F);
        this.a_5.setScaleY(0.0F);
        this.a_5.setAlpha(0.0F);
        this.a_5.post(new Runnable() {
            public void run() {
                ScaleFadeAnimator.this.setPivotBottomLeft();
            }
        });
    }

    @Override
    public void a() {
        // Hiding takes 500 ms, longer than the 200 ms from getDuration() used by b().
        this.a_5.animate().scaleX(0.0F).scaleY(0.0F).alpha(0.0F).setDuration(500L).setInterpolator(new FastOutSlowInInterpolator()).start();
    }

}
