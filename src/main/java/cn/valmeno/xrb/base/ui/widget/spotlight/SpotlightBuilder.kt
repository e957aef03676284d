/*
 * A builder collects the colour, timing, steps and closability, and show() then adds one
 * full-window layer to the activity's decor view and fades it in. The inner layer reads the
 * builder's fields and step index directly, so setters called while a guide runs change that
 * guide. The layer paints the colour, erases the current step's shape at its point and hosts that
 * step's overlay view. Its click handler advances the shared index and calls the builder's
 * finish(), which detaches the layer so show() works again.
 */
package cn.valmeno.xrb.base.ui.widget.spotlight

import android.animation.TimeInterpolator
import android.app.Activity
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import cn.valmeno.xrb.base.ui.widget.spotlight.target.SpotlightTarget

/**
 * 新手引导：在窗口上铺一层背景色，挖出当前步骤的高亮区并显示它的说明浮层。步骤按 setTargets 的顺序进行，
 * closable 时点一下进入下一步，最后一步之后结束；finish() 立即结束。开始、结束时回调 SpotlightListener。
 */
class SpotlightBuilder private constructor(private val activity: Activity) {
    /**
     * A resolved colour int, not a resource id; it stays 0, a fully transparent colour, until
     * setBackgroundColor is called.
     */
    private var backgroundColor = 0
    /**
     * Fade-in time of the layer in milliseconds; 0 makes it appear at once.
     */
    private var duration = 0L
    private var interpolator: TimeInterpolator? = null
    private var targets: List<SpotlightTarget> = emptyList()
    private var closable = false
    private var listener: SpotlightListener? = null
    /**
     * Non-null exactly while a guide is shown; show() and finish() both use it as the running
     * flag.
     */
    private var layer: SpotlightLayer? = null
    /**
     * Position in targets of the step on screen; the layer's click handler advances it.
     */
    private var index = 0

    companion object {
        @JvmStatic
        fun create(activity: Activity) = SpotlightBuilder(activity)
    }

    fun setBackgroundColor(@ColorRes color: Int) = apply { backgroundColor = ContextCompat.getColor(activity, color) }
    fun setDuration(duration: Long) = apply { this.duration = duration }
    fun setInterpolator(interpolator: TimeInterpolator) = apply { this.interpolator = interpolator }
    fun setTargets(vararg targets: SpotlightTarget) = apply { this.targets = targets.toList() }
    fun setTargets(targets: List<SpotlightTarget>) = apply { this.targets = targets }
    fun setClosable(closable: Boolean) = apply { this.closable = closable }
    fun setListener(listener: SpotlightListener) = apply { this.listener = listener }

    fun show() {
        // A second show() while running, or one with no steps, does nothing.
        if (layer != null || targets.isEmpty()) return
        val newLayer = SpotlightLayer()
        layer = newLayer
        (activity.window.decorView as ViewGroup).addView(newLayer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        newLayer.alpha = 0f
        newLayer.animate().alpha(1f).setDuration(duration).setInterpolator(interpolator).start()
        listener?.onSpotlightStarted()
        index = 0
        newLayer.showTarget(targets[0])
    }

    fun finish() {
        val current = layer ?: return
        // Cleared before removal so a repeated finish() returns early and onSpotlightEnded fires
        // once per show.
        layer = null
        (current.parent as? ViewGroup)?.removeView(current)
        listener?.onSpotlightEnded()
    }

    private inner class SpotlightLayer : FrameLayout(activity) {
        private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
        private var target: SpotlightTarget? = null

        init {
            // ViewGroups skip onDraw by default; without this neither the background nor the
            // cut-out would be painted.
            setWillNotDraw(false)
            // Drawing into its own software layer lets the CLEAR paint erase only this view's
            // pixels to transparency.
            setLayerType(LAYER_TYPE_SOFTWARE, null)
            // Setting a click listener makes the layer clickable, so it takes every tap and views
            // under it get none, even when not closable.
            setOnClickListener {
                if (!closable) return@setOnClickListener
                // Example: with 3 targets, taps move the index to 1, then 2, then 3, which equals
                // the size and ends the guide.
                index++
                if (index < targets.size) showTarget(targets[index]) else finish()
            }
        }

        fun showTarget(target: SpotlightTarget) {
            this.target = target
            // Drop the previous step's overlay; the parent check then detaches the new one from
            // any other parent, since addView refuses a view that already has one.
            removeAllViews()
            (target.overlay.parent as? ViewGroup)?.removeView(target.overlay)
            addView(target.overlay)
            target.effect?.let {
                target.overlay.alpha = it.fromAlpha
                target.overlay.animate().alpha(1f).setDuration(target.duration).setInterpolator(target.interpolator).start()
            }
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            canvas.drawColor(backgroundColor)
            val current = target ?: return
            val point = current.point ?: return
            // A null point or shape leaves the whole layer coloured with no cut-out, showing only
            // the overlay.
            current.shape?.draw(canvas, point, clearPaint)
        }
    }
}
