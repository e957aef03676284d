/*
 * Shows a list of (text, color) pairs as one line of rounded LabelSpan chips that must fit within
 * totalWidth. setLabels measures each label with a 12dp paint, then adds the gaps and padding. It
 * appends whole labels while they fit; the first label that does not fit is cut with "..." and
 * ends the line, or is dropped if too little room is left.
 */
package cn.valmeno.xrb.base.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.ui.helper.ColorUtil

/**
 * Label 显示项：仅支持单行显示
 */
class KBUISingleFloatTextView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatTextView(context, attributeSet, defStyle) {
    private val labelGapStart = DensityUtils.dp2px(context, 2f)
    private val labelGapEnd = DensityUtils.dp2px(context, 2f)
    private val labelInnerPadding = DensityUtils.dp2px(context, 2f)
    private val minLabelWidth = DensityUtils.dp2px(context, 30f)
    /**
     * On a tablet this is 316dp minus 20dp; on a phone it is the screen width minus 68dp.
     * setTotalWidth can replace it.
     */
    private var totalWidth: Int = if (DeviceUtils.isTablet(context)) {
        DensityUtils.dp2px(context, 316f) -
            DensityUtils.dp2px(context, 20f)
    } else {
        context.resources.displayMetrics.widthPixels -
            DensityUtils.dp2px(context, 48f) -
            DensityUtils.dp2px(context, 20f)
    }
    /**
     * Used only for measuring; its 12dp size matches the text size given to each LabelSpan, so
     * measured widths match what is drawn.
     */
    private val textPaint = TextPaint().apply {
        typeface = Typeface.DEFAULT
        textSize = DensityUtils.dp2px(context, 12f).toFloat()
    }

    /**
     * start and end are taken before appending, so the span covers exactly the label text; the
     * color is made opaque first.
     */
    private fun appendLabel(ssb: SpannableStringBuilder, label: String, labelColor: Int) {
        val start = ssb.length
        val end = ssb.length + label.length
        ssb.append(label)
        val labelSpan = LabelSpan(Color.WHITE, ColorUtil.opaqueColor(labelColor), DensityUtils.dp2px(context, 12f))
        labelSpan.apply {
            radius = DensityUtils.dp2px(context, 4f)
            labelGapStart = this@KBUISingleFloatTextView.labelGapStart
            labelGapEnd = this@KBUISingleFloatTextView.labelGapEnd
            labelInnerPadding = this@KBUISingleFloatTextView.labelInnerPadding
            minLabelWidth = this@KBUISingleFloatTextView.minLabelWidth
        }
        ssb.setSpan(labelSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun setLabels(labels: MutableList<Pair<String, Int>>) {
        text = ""
        val flexWidth = textPaint.measureText(" ", 0, 1).toInt()
        val ddWidth = textPaint.measureText("...", 0, 3).toInt()
        var leftWidth: Int
        var labelLeftWidth: Int
        val size = labels.size
        var space: Int
        var label: String
        var maxLabelWidth: Int
        var maxTextWidth: Int
        var j: Int
        var textWidth: Int
        var width: Int
        val ssb = SpannableStringBuilder()
        var currentWidth = 0
        run loop@{
            labels.forEachIndexed { i, (_label, labelColor) ->
                label = _label.takeIf { it.isNullOrEmpty().not() } ?: " "
                // For example, a 40px text with 4px end gap and 4px padding gives 48; with a 60px
                // minimum that becomes 60, and adding a 4px start gap gives 64.
                width = textPaint.measureText(label, 0, label.length).toInt()
                width += labelGapEnd + labelInnerPadding
                if (width < minLabelWidth) {
                    width = minLabelWidth
                }
                width += labelGapStart
                // 总共剩余的宽度
                leftWidth = totalWidth - currentWidth
                // The three cases use a fixed 30px reserve: too little room stops the line, enough
                // room appends the full label, and anything in between truncates it. With 100px
                // left and a 64px chip, 100 > 98, so the label is shown whole.
                if (leftWidth < minLabelWidth + 30 + labelGapStart) {
                    // The remaining width is less than the minimum label width, jump out.
                    return@loop
                } else if (leftWidth > width + 30 + labelGapStart) {
                    // The width of the label is less than the remaining width, display the full label.
                    currentWidth += width
                    appendLabel(ssb, label, labelColor)
                } else {
                    // The width of the label is larger than the remaining width, calculate the value to be
                    // displayed in the label.
                    maxLabelWidth = if (i != size - 1) {
                        // Not last one.
                        space = labelGapStart * 3
                        leftWidth - (ddWidth + labelGapEnd + labelInnerPadding) - (30 + space)
                    } else {
                        if (i != 0) {
                            (leftWidth
                                    - (ddWidth + labelGapEnd + labelInnerPadding))
                        } else {
                            leftWidth - (ddWidth + labelGapEnd + labelInnerPadding)
                        }
                    }
                    // The width of one space is subtracted, and for the last label the start gap
                    // is subtracted as well.
                    maxTextWidth = maxLabelWidth - flexWidth - if (i == size - 1) {
                        labelGapStart
                    } else {
                        0
                    }
                    // If the truncated text would be narrower than a minimum chip, the label is
                    // dropped and the line ends.
                    if (maxTextWidth < minLabelWidth) return@loop
                    // 按照长度截断
                    j = 0
                    // Finds the first prefix length whose width reaches maxTextWidth, or the full
                    // length; the step back below keeps the prefix under it. With 10px per
                    // character and a 25px limit, j reaches 3 at 30px and drops to 2, so the label
                    // shows its first two characters and "...".
                    while (true) {
                        j++
                        if (j >= label.length) {
                            break
                        }
                        textWidth = textPaint.measureText(label, 0, j).toInt()
                        if (textWidth >= maxTextWidth) {
                            break
                        }
                    }
                    if (j > 1) {
                        j--
                    }
                    // A truncated label is always the last chip on the line.
                    appendLabel(ssb, label.substring(0, j) + "...", labelColor)
                    return@loop
                }
            }
        }
        // space at end.
        ssb.append(" ")
        // 构建新 SpannableString
        text = ssb
    }

    /**
     * Only stored; labels already shown are not re-measured, so the new width applies from the
     * next setLabels call.
     */
    fun setTotalWidth(totalWidth: Int) {
        this.totalWidth = totalWidth
    }
}
