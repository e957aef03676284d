/*
 * Draws an image view with rounded corners. draw() renders the normal view into a bitmap the size
 * of the view, then cuts the four corner areas out of that bitmap with the erasing maskPaint, and
 * finally draws the result onto the real canvas. Each corner uses its own radius when that radius
 * is nonzero and falls back to the shared cornerRadiusX/Y otherwise. Every constructor calls init,
 * which reads the radii and builds both paints before any drawing.
 */
package cn.valmeno.xrb.base.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundImageView extends AppCompatImageView {

    /**
     * Defaults to 5. When the view is built from code, init scales this by screen density, so a
     * density of 2.0 gives 10 px. When it is built from XML without rivRadius, the 5 is used as
     * raw pixels.
     */
    private int cornerRadiusX = 5;
    private int cornerRadiusY = 5;
    private Paint maskPaint;
    private Paint bitmapPaint;

    /**
     * Per-corner radii in pixels. Zero means the corner uses cornerRadiusX/Y instead. A nonzero
     * value is used for both axes, which gives a circular corner.
     */
    private int radiusLeftTop;
    private int radiusRightTop;
    private int radiusLeftBottom;
    private int radiusRightBottom;

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null)  {
            TypedArray ta = context.obtainStyledAttributes(attrs, cn.valmeno.xrb.base.ui.R.styleable.RoundImageView);
            // Both axes read the same attribute, so the corners from XML are circular unless a
            // per-corner radius is set.
            cornerRadiusX = ta.getDimensionPixelSize(cn.valmeno.xrb.base.ui.R.styleable.RoundImageView_rivRadius, cornerRadiusX);
            cornerRadiusY = ta.getDimensionPixelSize(cn.valmeno.xrb.base.ui.R.styleable.RoundImageView_rivRadius, cornerRadiusY);
            radiusLeftBottom = ta.getDimensionPixelSize(cn.valmeno.xrb.base.ui.R.styleable.RoundImageView_rivRadiusLeftBottom, 0);
            radiusRightBottom = ta.getDimensionPixelSize(cn.valmeno.xrb.base.ui.R.styleable.RoundImageView_rivRadiusRightBottom, 0);
            radiusLeftTop = ta.getDimensionPixelSize(cn.valmeno.xrb.base.ui.R.styleable.RoundImageView_rivRadiusLeftTop, 0);
            radiusRightTop = ta.getDimensionPixelSize(cn.valmeno.xrb.base.ui.R.styleable.RoundImageView_rivRadiusRightTop, 0);
            ta.recycle();
        } else {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            float density = metrics.density;
            this.cornerRadiusX = (int) (cornerRadiusX*density);
            this.cornerRadiusY = (int) (cornerRadiusY*density);
        }

        // Paths drawn with this paint erase the pixels they cover
        maskPaint = new Paint();
        maskPaint.setColor(Color.WHITE);
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        bitmapPaint = new Paint();
        // A null xfermode gives normal source-over compositing when the finished bitmap is drawn
        // onto the view's canvas.
        bitmapPaint.setXfermode(null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundImageView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * The path outlines the area between the view's corner and the rounded edge, and that area is
     * erased. With r = 10 it runs (0,10) to (0,0) to (10,0). The arc then sweeps from -90° back by
     * 90° on the oval (0,0)-(20,20), ending at (0,10), where close() joins it to the start.
     */
    private void drawTopLeftCorner(Canvas canvas) {
        Path path = new Path();
        if (radiusLeftTop != 0) {
            path.moveTo(0, radiusLeftTop);
            path.lineTo(0, 0);
            path.lineTo(radiusLeftTop, 0);
            // The arc starts at angle -90, which is (r,0), the current point. So arcTo adds no
            // connecting line before the curve.
            path.arcTo(new RectF(0,0, radiusLeftTop * 2, radiusLeftTop * 2),-90,-90);
            path.close();
            canvas.drawPath(path,maskPaint);
        } else {
            path.moveTo(0, cornerRadiusY);
            path.lineTo(0, 0);
            path.lineTo(cornerRadiusX,0);
            path.arcTo(new RectF(0,0, cornerRadiusX *2, cornerRadiusY *2),-90,-90);
            path.close();
            canvas.drawPath(path,maskPaint);

        }
    }

    /**
     * This is the mirror of the top-left corner. The arc starts at 0°, the point (w, h-r), and
     * sweeps +90° to (w-r, h), where the path began.
     */
    private void drawBottomRightCorner(Canvas canvas) {
        if (radiusRightBottom != 0) {
            Path path = new Path();
            path.moveTo(getWidth() - radiusRightBottom, getHeight());
            path.lineTo(getWidth(), getHeight());
            path.lineTo(getWidth(), getHeight() - radiusRightBottom);
            path.arcTo(new RectF(getWidth() - radiusRightBottom * 2, getHeight() - radiusRightBottom * 2, getWidth(), getHeight()), 0, 90);
            path.close();
            canvas.drawPath(path, maskPaint);
        } else {
            Path path = new Path();
            path.moveTo(getWidth() - cornerRadiusX, getHeight());
            path.lineTo(getWidth(), getHeight());
            path.lineTo(getWidth(), getHeight() - cornerRadiusY);
            path.arcTo(new RectF(getWidth() - cornerRadiusX * 2, getHeight() - cornerRadiusY * 2, getWidth(), getHeight()), 0, 90);
            path.close();
            canvas.drawPath(path, maskPaint);
        }
    }


    /**
     * The arc starts at -90°, the point (w-r, 0), and sweeps +90° to (w, r), which closes back
     * onto the starting point.
     */
    private void drawTopRightCorner(Canvas canvas) {
        if (radiusRightTop != 0) {
            Path path = new Path();
            path.moveTo(getWidth(), radiusRightTop);
            path.lineTo(getWidth(),0);
            path.lineTo(getWidth()-radiusRightTop, 0);
            path.arcTo(new RectF(getWidth()-radiusRightTop*2,0,getWidth(), radiusRightTop * 2 + 0), -90, 90);
            path.close();
            canvas.drawPath(path,maskPaint);

        } else {
            Path path = new Path();
            path.moveTo(getWidth(), cornerRadiusY);
            path.lineTo(getWidth(),0);
            path.lineTo(getWidth() - cornerRadiusX, 0);
            path.arcTo(new RectF(getWidth()- cornerRadiusX *2,0,getWidth(), cornerRadiusY * 2 + 0), -90, 90);
            path.close();
            canvas.drawPath(path,maskPaint);
        }
    }
    /**
     * The arc starts at 90°, the point (r, h), and sweeps +90° to (0, h-r), which matches the
     * moveTo.
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        if (radiusLeftBottom != 0) {
            Path path = new Path();
            path.moveTo(0, getHeight() - radiusLeftBottom);
            path.lineTo(0, getHeight());
            path.lineTo(radiusLeftBottom, getHeight());
            path.arcTo(new RectF(0, getHeight() - radiusLeftBottom * 2, radiusLeftBottom * 2 + 0, getHeight()), 90, 90);
            path.close();
            canvas.drawPath(path, maskPaint);
        } else {
            Path path = new Path();
            path.moveTo(0, getHeight() - cornerRadiusY);
            path.lineTo(0, getHeight());
            path.lineTo(cornerRadiusX, getHeight());
            path.arcTo(new RectF(0, getHeight() - cornerRadiusY * 2, cornerRadiusX * 2 + 0, getHeight()), 90, 90);
            path.close();
            canvas.drawPath(path, maskPaint);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Bitmap.createBitmap rejects a zero width or height, so nothing is drawn before layout
        // gives the view a size.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // Masking happens in this separate bitmap so that DST_OUT erases only this view's pixels,
        // including its background, and not the content already on the parent's canvas. A new
        // bitmap is allocated on every draw pass.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        super.draw(c);
        // The corners are erased only after super.draw has painted the background and the image,
        // so the erased areas stay transparent.
        drawTopLeftCorner(c);
        drawTopRightCorner(c);
        drawBottomLeftCorner(c);
        drawBottomRightCorner(c);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        bitmap.recycle();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }
}
