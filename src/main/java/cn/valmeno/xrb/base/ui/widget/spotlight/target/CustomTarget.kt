/*
 * The nested builder collects a view, shape, overlay, fade and timing, and build() turns them into
 * an immutable CustomTarget, reading the view's position at that moment. The result is a step for
 * SpotlightBuilder.setTargets.
 */
package cn.valmeno.xrb.base.ui.widget.spotlight.target

import android.animation.TimeInterpolator
import android.app.Activity
import android.graphics.PointF
import android.view.View
import cn.valmeno.xrb.base.ui.widget.spotlight.effect.FadeEffect
import cn.valmeno.xrb.base.ui.widget.spotlight.shape.CircleShape

/**
 * 由 CustomTargetBuilder 配置的引导步骤
 */
class CustomTarget private constructor(
    override val point: PointF?,
    override val shape: CircleShape?,
    override val overlay: View,
    override val effect: FadeEffect?,
    override val duration: Long,
    override val interpolator: TimeInterpolator?
) : SpotlightTarget {

    class CustomTargetBuilder(private val activity: Activity) {
        private var target: View? = null
        private var shape: CircleShape? = null
        private var overlay: View? = null
        private var effect: FadeEffect? = null
        private var duration = 0L
        private var interpolator: TimeInterpolator? = null

        /** 高亮这个视图：取它此刻在窗口里的中心 */
        fun setTarget(view: View) = apply { target = view }
        fun setShape(shape: CircleShape) = apply { this.shape = shape }
        fun setOverlay(overlay: View) = apply { this.overlay = overlay }
        fun setEffect(effect: FadeEffect) = apply { this.effect = effect }
        fun setDuration(duration: Long) = apply { this.duration = duration }
        fun setInterpolator(interpolator: TimeInterpolator) = apply { this.interpolator = interpolator }

        fun build(): SpotlightTarget {
            // No target view gives a null point and so no cut-out. Build after layout: before it,
            // width and height are 0 and the point falls on the view's top-left corner; later
            // scrolling does not move it.
            val point = target?.let {
                val location = IntArray(2)
                it.getLocationInWindow(location)
                // Example: a 200×80 view at window position (100, 300) gives the centre (200,
                // 340).
                PointF(location[0] + it.width / 2f, location[1] + it.height / 2f)
            }
            // Without an overlay an empty View is created, since each step must have one to add.
            return CustomTarget(point, shape, overlay ?: View(activity), effect, duration, interpolator)
        }
    }
}
