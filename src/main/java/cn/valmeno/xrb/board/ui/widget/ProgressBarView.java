/*
 * Round progress indicator drawn on a canvas: a faint grey ring, a cross in the theme color at the
 * center, and a clockwise theme-colored arc from the top whose length follows the progress
 * percentage. setCurrentProgress stores a clamped value and schedules a redraw, and onDraw reads
 * it with the theme color resolved at draw time.
 */
package cn.valmeno.xrb.board.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import cn.valmeno.xrb.base.ui.helper.ColorUtil;
import cn.valmeno.xrb.board.ui.R;

// 带圆圈和叉号的进度条
public class ProgressBarView extends View {
    private Paint paint;
    private int progress;
    private RectF bounds;
    /**
     * -1 means no color was set, so the app color resource is used instead.
     */
    private int themeColor = -1;

    public ProgressBarView(Context context) {
        super(context);
        initPaint();
    }

    public ProgressBarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPaint();
    }

    public ProgressBarView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initPaint();
    }

    // 获取主题色
    @ColorInt
    private int getThemeColor() {
        int i = this.themeColor;
        if (i == -1) {
            return ContextCompat.getColor(getContext(), R.color.kb_app_color);
        }
        return ColorUtil.opaqueColor(i);
    }

    /**
     * Adds 0.5 without truncating: 3.5dp at density 2 gives 7.5px.
     */
    public float dpToPx(Context context, float f) {
        return (context.getResources().getDisplayMetrics().density * f) + 0.5f;
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the width serves as both center coordinates, so the drawing assumes a square view.
        int width = getWidth() / 2;
        this.paint.setStrokeWidth(dpToPx(getContext(), 3.5f));
        this.paint.setColor(Color.argb(38, 3, 14, 44));
        this.paint.setStyle(Paint.Style.STROKE);
        float f = (float) width;
        canvas.drawCircle(f, f, (float) (width - 6), this.paint);
        this.paint.setColor(getThemeColor());
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(dpToPx(getContext(), 2.5f));
        int i = width * 1;
        // Cross arms reach a third of the half-width: width 90 gives center 45 and offset 15, so
        // lines run from (30,30) to (60,60) and from (60,30) to (30,60).
        float f2 = (float) (i / 3);
        float f3 = ((float) width) - f2;
        float f4 = f2 + ((float) width);
        canvas.drawLine(f3, f3, f4, f4, this.paint);
        canvas.drawLine(f4, f3, f3, f4, this.paint);
        this.paint.setColor(getThemeColor());
        this.paint.setStrokeWidth(dpToPx(getContext(), 3.5f));
        // Arc bounds are inset 6px, matching the ring radius of half-width minus 6.
        this.bounds.set(6.0f, 6.0f, (float) ((width * 2) - 6), (float) ((width * 2) - 6));
        if (this.progress != 0) {
            this.paint.setStyle(Paint.Style.STROKE);
            // Integer sweep: progress 25 gives 90 degrees, 33 gives 118.
            canvas.drawArc(this.bounds, -90.0f, (float) ((this.progress * 360) / 100), false, this.paint);
        }
    }

    /**
     * Clamps to 0..100; postInvalidate lets callers use it off the UI thread.
     */
    public synchronized void setCurrentProgress(int i) {
        if (i < 0) {
            i = 0;
        }
        if (i > 100) {
            i = 100;
        }
        if (i <= 100) {
            this.progress = i;
            postInvalidate();
        }
    }

    public void setThemeColor(int i) {
        // Does not redraw; the new color shows at the next draw.
        this.themeColor = i;
    }

    private void initPaint() {
        this.paint = new Paint();
        this.bounds = new RectF();
        this.paint.setAntiAlias(true);
    }
}
