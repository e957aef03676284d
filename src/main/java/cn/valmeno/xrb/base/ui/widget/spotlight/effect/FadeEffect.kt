package cn.valmeno.xrb.base.ui.widget.spotlight.effect

/**
 * 目标出现时的淡入：浮层的透明度从 fromAlpha 渐变到 1
 */
class FadeEffect(val fromAlpha: Float)
