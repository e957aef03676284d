/*
 * Builds spotlight targets that circle a view and show an inflated layout as the overlay. Both
 * functions inflate the layout into a new FrameLayout, pass the receiver view as the target, and
 * use the same duration and interpolator. They differ only in how the radius is chosen and how the
 * overlay is placed.
 */
package cn.valmeno.xrb.main

import android.app.Activity
import android.graphics.PointF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import androidx.annotation.LayoutRes

import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.widget.spotlight.shape.CircleShape
import cn.valmeno.xrb.base.ui.widget.spotlight.target.CustomTarget.CustomTargetBuilder
import cn.valmeno.xrb.base.ui.widget.spotlight.target.SpotlightTarget

fun View.spotlightTarget(activity: Activity, @LayoutRes layoutRes: Int): SpotlightTarget {
    val loc = IntArray(2)
    getLocationInWindow(loc)

    QtLog.logError("spotlightTarget  x:" + loc[0] + ",y:" + loc[1] + "}")
    val x = loc[0] + width / 2f
    val y = loc[1] + height / 2f

    val offset = DensityUtils.dp2px(activity, 24f)
    val v = FrameLayout(activity)
    // Inflating with a root attaches the layout to that root and returns the root, so roundV is
    // the FrameLayout itself, and setX and setY move the whole container.
    val roundV = LayoutInflater.from(activity)
        .inflate(layoutRes, v)
    // The overlay starts at the left edge, 24dp below the view's centre in window coordinates, and
    // the circle radius uses that same offset. For example, with a view top of 400px, a height of
    // 100 and an offset of 72px, y is 450 and the overlay top is 522.
    val pointF = PointF(0f, y + offset)
    roundV.setX(pointF.x)
    roundV.setY(pointF.y)
    return CustomTargetBuilder(activity)
        .setTarget(this)
        .setShape(CircleShape(offset * 1.0f, 10f))
        .setDuration(50L)
        .setInterpolator(DecelerateInterpolator(2f))
        .setOverlay(roundV)
        .build()
}

fun View.moreBoardSpotlightTarget(
    activity: Activity,
    parentView: ViewGroup,
    @LayoutRes layoutRes: Int
): SpotlightTarget {
    val v = FrameLayout(activity)
    val roundV = LayoutInflater.from(activity)
        .inflate(layoutRes, v)
    val loc = IntArray(2)
    parentView.getLocationInWindow(loc)
    QtLog.logError("moreBoardSpotlightTarget  x:" + loc[0] + ",y:" + loc[1] + "}")
    val size = DensityUtils.getScreenSize(activity)
    // Bottom padding keeps the overlay content above parentView: with a screen height of 2000 and
    // a parentView top of 1700, the padding is 300.
    val toBottomMargin = size.y - loc[1]
    QtLog.logError("moreBoardSpotlightTarget width:" + size.x + "，height:" + size.y + ",bottomPadding:" + toBottomMargin)
    roundV.setPadding(0, 0, 0, toBottomMargin)

    // 根据直角三角形来计算斜边长度的一半，作为圆的半径
    val fl = (Math.sqrt(2.0) * height / 2).toFloat()
    val spotlightTarget = CustomTargetBuilder(activity)
        .setTarget(this)
        .setShape(CircleShape(fl, 10f))
        .setDuration(50L)
        .setInterpolator(DecelerateInterpolator(2f))
        .setOverlay(roundV)
        .build()

    return spotlightTarget
}
