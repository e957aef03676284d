@file:JvmName("SpanUtils")

package cn.valmeno.xrb.board.ui.widget

import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned

/**
 * 给 cs 添加 @ 成员 Span
 */
fun addMention(
    cs: CharSequence,
    color: Int,
    accountId: String,
    start: Int,
    end: Int
): SpannableString {
    // Works on a copy that carries the existing spans, so cs itself is never changed.
    val spannableString = copySpans(cs, false)
    val span = MentionSpan(color, accountId)
    // An out-of-range start or end makes setSpan throw. The exception is swallowed and the copy is
    // returned without the mention.
    try {
        spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    } catch (ignore: Exception) {
    }
    return spannableString
}

/**
 * 为 CharSequence 添加时间彩色Span，先添加完其他span，然后添加时间span
 * @param cs 原始文本
 * @param color 颜色值
 * @param gmtDeadline 时间戳
 * @param remindMinutes 提醒分钟数
 * @param start 开始位置
 * @param end 结束位置
 * @param checkId 检查ID
 * @param kanbanId 看板ID
 * @param serviceToken 服务令牌
 * @return SpannableString
 */
fun addTimeSpan(
    cs: CharSequence,
    color: Int,
    gmtDeadline: Long,
    remindMinutes: Long,
    start: Int,
    end: Int,
    checkId: String,
    kanbanId: String,
    serviceToken: String
): SpannableString {
    // Existing time spans are left out of the copy, while mention spans are kept. The result holds
    // at most this one new time span.
    val spannableString = copySpans(cs, true)
    // color is passed both as the text color and as the theme color given to the time picker.
    val span = TimeClickSpan(
        color,
        color, gmtDeadline, remindMinutes, checkId, kanbanId, serviceToken
    )
    try {
        spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    } catch (ignore: Exception) {
    }
    return spannableString
}

/**
 * 从 CharSequence 中获取 TimeClickSpan对象
 * @param cs 文本内容
 * @return TimeClickSpan对象
 */
fun getTimeSpan(cs: CharSequence): TimeClickSpan? {
    // getSpans returns an empty array when nothing matches. If there are several, only the first
    // in getSpans order is returned.
    val editable = SpannableStringBuilder(cs)
    val mentionSpans = editable.getSpans(
        0,
        cs.length, TimeClickSpan::class.java
    )
    return if (mentionSpans.isNullOrEmpty()) null else mentionSpans[0]
}

/**
 * 判断文本中是否包含时间 Span
 *
 * @param cs 文本内容
 * @return true：包含时间 Span，false：不包含
 */
fun hasTimeSpan(cs: CharSequence): Boolean {
    val editable = SpannableStringBuilder(cs)
    val timeSpans = editable.getSpans(
        0,
        cs.length, TimeClickSpan::class.java
    )
    return !timeSpans.isNullOrEmpty()
}

/**
 * 复制 CharSequence 的 span
 * @param cs 原始文本
 * @param skipTimeSpan 是否跳过时间Span（用于添加时间Span时）
 * @return SpannableString
 */
fun copySpans(cs: CharSequence, skipTimeSpan: Boolean): SpannableString {
    // Only MentionSpan and TimeClickSpan are carried over, and any other span type in cs is
    // dropped. The same span objects are attached again, not cloned.
    val spannableString = SpannableString(cs.toString())
    val editable = SpannableStringBuilder(cs)

    // 复制 MentionSpan
    val mentionSpans = editable.getSpans(
        0,
        cs.length, MentionSpan::class.java
    )
    if (mentionSpans != null) {
        for (span in mentionSpans) {
            val spanStart = editable.getSpanStart(span)
            val spanEnd = editable.getSpanEnd(span)
            try {
                // Every copied span is set exclusive-exclusive, whatever flags it had in cs.
                spannableString.setSpan(span, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } catch (ignore: Exception) {
            }
        }
    }

    // 复制 TimeClickSpan（如果不跳过）
    if (!skipTimeSpan) {
        val timeSpans = editable.getSpans(
            0,
            cs.length, TimeClickSpan::class.java
        )
        if (timeSpans != null) {
            for (span in timeSpans) {
                val spanStart = editable.getSpanStart(span)
                val spanEnd = editable.getSpanEnd(span)
                try {
                    spannableString.setSpan(
                        span,
                        spanStart,
                        spanEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } catch (ignore: Exception) {
                }
            }
        }
    }

    return spannableString
}

/**
 * 获取文本中第一个时间Span的位置范围
 *
 * @param cs 原始文本（包含 TimeClickSpan 的文本）
 * @return Pair<Int, Int>? 返回 (start, end)，如果没有Span则返回 null
 */
fun getTimeSpanRange(cs: CharSequence): Pair<Int, Int>? {
    val editable = SpannableStringBuilder(cs)
    val timeSpans = editable.getSpans(0, cs.length, TimeClickSpan::class.java)

    if (timeSpans.isNullOrEmpty()) {
        return null
    }

    // "First" means first in getSpans order, which is not necessarily the leftmost span.
    val spanStart = editable.getSpanStart(timeSpans[0])
    val spanEnd = editable.getSpanEnd(timeSpans[0])
    return Pair(spanStart, spanEnd)
}

/**
 * 从 Editable 中删除所有时间Span
 *
 * @param editable 要删除Span的文本
 */
fun removeTimeSpans(editable: Editable) {
    // Spans are looked up on a copy but removed from editable itself. The copy holds the same span
    // objects, so removeSpan finds them.
    val spannableString = SpannableStringBuilder(editable)
    val timeSpans = spannableString.getSpans(
        0,
        editable.length, TimeClickSpan::class.java
    )

    timeSpans?.forEach { span ->
        editable.removeSpan(span)
    }
}
