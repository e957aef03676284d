package cn.valmeno.xrb.base.ui.helper

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import im.valmeno.xrb.PayFeatures

@Keep
data class PayFunctionInfo(
  @ColorInt
  val backgroundColor: Int = ColorUtil.withAlpha(0xFFD64E, 0.6f),
  val payFeatures: PayFeatures,
  val title: String,
  val describe: String,
  @DrawableRes
  val iconRes: Int
)
