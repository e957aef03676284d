/*
 * Makes a CardView square by passing its width spec in place of its height spec, so the height
 * gets the width's size and mode; a card with an exact width of 300px measures 300 by 300.
 */
package cn.valmeno.xrb.base.ui.widget.square;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import cn.valmeno.xrb.base.service.utils.QtLog;

public class SquareCardView extends CardView {

    /**
     * Field initializers run after the super constructor, so getResources is available here; the
     * configuration is taken once for each instance.
     */
    private Configuration configuration = getResources().getConfiguration();

    public SquareCardView(@NonNull Context context) {
        this(context, null);
    }

    public SquareCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int orientation = configuration.orientation;

        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                // Landscape only adds a warning log and then measures exactly as portrait does.
                QtLog.logWarn("SquareRelativeLayout orientation is ORIENTATION_LANDSCAPE");
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                break;
            default:
                // Any orientation other than portrait or landscape, such as undefined, fails the
                // measure pass with an AssertionError.
                throw new AssertionError("This should not be the case.");
        }
    }
}
