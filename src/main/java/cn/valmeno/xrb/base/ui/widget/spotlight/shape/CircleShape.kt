/*
 * Drawn by SpotlightBuilder's layer with a CLEAR paint, erasing a circle of radius plus padding,
 * e.g. 40 + 8 = 48 pixels.
 */
package cn.valmeno.xrb.base.ui.widget.spotlight.shape

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF

/**
 * 圆形的高亮区：以目标中心为圆心，半径 radius 再向外留 padding 像素
 */
class CircleShape(private val radius: Float, private val padding: Float) {
    fun draw(canvas: Canvas, center: PointF, paint: Paint) {
        canvas.drawCircle(center.x, center.y, radius + padding, paint)
    }
}
