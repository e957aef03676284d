/*
 * Replaces its text run with a rounded, coloured block that has the text centred on it, drawn at
 * its own text size. getSize computes the width from the gaps, padding and minimum width, and draw
 * calls getSize again so the block's position agrees with the width it reported.
 */
package cn.valmeno.xrb.base.ui.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

/**
 * 标签样式：圆角色块上居中的文字。宽度为 labelGapStart + max(文字宽 + labelInnerPadding + labelGapEnd, minLabelWidth)，
 * 与 KBUISingleFloatTextView 排版时的估算一致；色块两侧各留出 gap。
 */
class LabelSpan(private val textColor: Int, private val labelColor: Int, private val textSize: Int) : ReplacementSpan() {
    var radius = 0
    var labelGapStart = 0
    var labelGapEnd = 0
    var labelInnerPadding = 0
    var minLabelWidth = 0

    /**
     * Works on a copy, so the host text's paint keeps its own text size.
     */
    private fun labelPaint(paint: Paint) = Paint(paint).apply { textSize = this@LabelSpan.textSize.toFloat() }

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val textWidth = labelPaint(paint).measureText(text, start, end).toInt()
        // For example, text 40 wide with labelInnerPadding 12, labelGapStart 4, labelGapEnd 4 and
        // minLabelWidth 60 gives 4 + max(56, 60) = 64.
        return labelGapStart + maxOf(textWidth + labelInnerPadding + labelGapEnd, minLabelWidth)
    }

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val p = labelPaint(paint)
        val width = getSize(paint, text, start, end, null)
        // The block spans the full line height from top to bottom and leaves labelGapStart before
        // it and labelGapEnd after it.
        val rect = RectF(x + labelGapStart, top.toFloat(), x + width - labelGapEnd, bottom.toFloat())
        p.color = labelColor
        canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), p)
        p.color = textColor
        val textWidth = p.measureText(text, start, end)
        val baseline = rect.centerY() - (p.descent() + p.ascent()) / 2
        // Starts the text half its width left of the block's centre. In the example, a 56-wide
        // block with 40-wide text leaves 8 pixels on each side.
        canvas.drawText(text, start, end, rect.centerX() - textWidth / 2, baseline, p)
    }
}
