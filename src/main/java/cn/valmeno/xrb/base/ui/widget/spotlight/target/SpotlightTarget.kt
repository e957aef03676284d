/*
 * Read by SpotlightBuilder's layer for each step: point and shape make the cut-out, and overlay is
 * added over it.
 */
package cn.valmeno.xrb.base.ui.widget.spotlight.target

import android.animation.TimeInterpolator
import android.graphics.PointF
import android.view.View
import cn.valmeno.xrb.base.ui.widget.spotlight.effect.FadeEffect
import cn.valmeno.xrb.base.ui.widget.spotlight.shape.CircleShape

/**
 * 引导的一步：可选的高亮位置与形状，和盖在背景上的说明浮层
 */
interface SpotlightTarget {
    /** 高亮区中心（窗口坐标）；没有目标视图时为 null，只显示浮层 */
    val point: PointF?
    val shape: CircleShape?
    val overlay: View
    /**
     * Null shows the overlay at its current alpha, with no fade.
     */
    val effect: FadeEffect?
    val duration: Long
    /**
     * duration and interpolator time only the overlay's fade.
     */
    val interpolator: TimeInterpolator?
}
