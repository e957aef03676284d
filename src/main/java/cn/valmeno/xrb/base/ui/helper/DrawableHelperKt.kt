/*
 * Builds drawables in code: solid ovals, rounded rectangles, a ripple clipped to a rounded
 * rectangle, and a checkbox background tinted when checked. createRoundedDrawable hands the same
 * radius for all four corners to createCornerDrawable. The ripple and checkbox builders pass the
 * caller's color through ColorUtil.opaqueColor before using it. Nothing is shared between calls,
 * and each call returns a new drawable.
 */
@file:JvmName("DrawableHelperKt")

package cn.valmeno.xrb.base.ui.helper

import android.annotation.TargetApi
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Build
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.toColorInt
import cn.valmeno.xrb.base.ui.R

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
fun createOvalDrawable(@ColorInt color: Int) =
  GradientDrawable().apply {
    setColor(color)
    shape = GradientDrawable.OVAL
    gradientType = GradientDrawable.RADIAL_GRADIENT
  }

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
fun createCornerDrawable(
  @ColorInt color: Int,
  topLeftRadius: Float,
  topRightRadius: Float,
  bottomRightRadius: Float,
  bottomLeftRadius: Float
) = GradientDrawable().apply {
  setColor(color)
  shape = GradientDrawable.RECTANGLE
  gradientType = GradientDrawable.RADIAL_GRADIENT
  // GradientDrawable reads cornerRadii as four x/y pairs going clockwise from the top left, so
  // each radius is written twice to keep corners circular; for example, (8, 8, 0, 0) rounds only
  // the top edge.
  cornerRadii = floatArrayOf(
    topLeftRadius, topLeftRadius, topRightRadius, topRightRadius,
    bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius
  )
}

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
fun createRoundedDrawable(@ColorInt color: Int, radius: Float) =
  createCornerDrawable(color, radius, radius, radius, radius)

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
fun createRippleDrawable(@ColorInt color: Int, radius: Int): RippleDrawable {
  // The empty state set must come last, because ColorStateList takes the first entry that matches
  // and an empty set matches every state, which makes it the fallback.
  val states = arrayOf(
    intArrayOf(android.R.attr.state_pressed),
    intArrayOf(android.R.attr.state_focused),
    intArrayOf(android.R.attr.state_activated),
    intArrayOf()
  )
  val defaultColor = "#20000000".toColorInt()
  val rippleHolloColor = "#20000000".toColorInt()
  val colors = intArrayOf(rippleHolloColor, rippleHolloColor, rippleHolloColor, defaultColor)
  val stateListColor = ColorStateList(states, colors)
  // All eight values use the same radius, so every corner is circular, and with no inset or inner
  // radii the shape is drawn solid.
  val outerRadii = FloatArray(8) { radius.toFloat() }
  val r = RoundRectShape(outerRadii, null, null)
  val shapeDrawable = ShapeDrawable().apply {
    shape = r
    paint.color = "#000000".toColorInt()
    paint.style = Paint.Style.FILL
  }
  val contentDrawable = ShapeDrawable().apply {
    shape = r
    paint.color = ColorUtil.opaqueColor(color)
    paint.style = Paint.Style.FILL
  }
  // The third argument is the mask, so its shape limits where the ripple draws, while
  // contentDrawable supplies the visible fill.
  return RippleDrawable(stateListColor, contentDrawable, shapeDrawable)
}

fun Context.createCheckBoxBackground(
  color: Int,
  @DrawableRes checkedRes: Int = R.drawable.icon_checked,
  @DrawableRes uncheckedRes: Int = R.drawable.icon_uncheck
): StateListDrawable {
  val stateListDrawable = StateListDrawable()
  // mutate() comes before tinting so the tint does not spread to other drawables loaded from the
  // same resource, and the !! throws if the checked resource cannot be loaded.
  ContextCompat.getDrawable(this, checkedRes).let { select ->
    DrawableCompat.wrap(select!!.mutate()).let { wrap ->
      DrawableCompat.setTint(wrap, ColorUtil.opaqueColor(color))
      stateListDrawable.addState(intArrayOf(android.R.attr.state_checked), wrap)
    }
  }
  // This state is added after the checked one, because StateListDrawable uses the first match and
  // an empty state set matches everything.
  stateListDrawable.addState(
    intArrayOf(),
    ContextCompat.getDrawable(this, uncheckedRes)
  )
  return stateListDrawable
}
