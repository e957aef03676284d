/*
 * Draws a dark mask over the whole view with a circular hole in the centre, plus a thin outline
 * around the hole. The diameter is fixed once, in the constructor, from the screen size: the
 * screen width in portrait and the screen height otherwise. A configuration change only triggers a
 * redraw and does not recompute the diameter.
 */
package im.valmeno.album.crop;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Region;
import android.view.View;

import cn.valmeno.xrb.base.service.utils.DensityUtils;
import cn.valmeno.xrb.base.service.utils.QtLog;

public class CircleOverlayView extends View {

    private Paint paint;
    private Path path;
    /**
     * Set only in the constructor and never updated.
     */
    private int diameter;

    public CircleOverlayView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
        // A 1-pixel stroke paint, used only for the ring drawn after the mask.
        paint.setColor(Color.parseColor("#8c000000"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        Point point = DensityUtils.getScreenSize(getContext());
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            diameter = point.x;
        } else {
            diameter = point.y;
        }
    }

    private Point getCenter() {
        Point point = DensityUtils.getScreenSize(getContext());
        Point center = new Point();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            center = new Point(point.x, point.y);
        } else {
            center = new Point(point.y, point.x);
        }
        return center;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clipping with DIFFERENCE removes the circle, so drawColor fills only the area outside
        // it. Restoring before drawCircle lets the outline draw across the circle's edge without
        // clipping.
        canvas.save();
        getCenter();
        QtLog.logError("getCenter,width = " + getWidth() + ",height = " + getHeight());
        path.reset();
        // Integer division applies. With a width of 1081 the centre x is 540, and a diameter of
        // 1080 gives a radius of 540.
        path.addCircle(getWidth() / 2, getHeight() / 2, diameter / 2, Path.Direction.CW);
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawColor(Color.parseColor("#D9030E2C"));
        canvas.restore();
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, diameter / 2, paint);
    }

}
