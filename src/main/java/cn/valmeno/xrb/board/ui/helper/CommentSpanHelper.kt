/*
 * Turns comment bodies and their mention metadata into styled text. Mention positions arrive as
 * "start-length" strings, which parseIndexRange decodes. buildAtSpannable lays MentionSpans
 * directly onto the unchanged body. buildRichText instead rebuilds the text piece by piece: it
 * sorts all mention ranges, splits the gaps with splitLinks and hands matched links to
 * appendSpanWithIcon. The find, copy and create helpers work on text being edited: they locate an
 * existing MentionSpan by offset or by range, and rebuild a SpannableString that keeps only
 * MentionSpans before a new one is added.
 */
package cn.valmeno.xrb.board.ui.helper

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import cn.valmeno.xrb.base.service.lifecycle.ActivityStack
import cn.valmeno.xrb.base.service.utils.md5
import cn.valmeno.xrb.base.service.utils.splitLinks
import cn.valmeno.xrb.base.ui.helper.preview.ActivityResolver
import cn.valmeno.xrb.board.sdk.model.RichTextLinkDTO
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.widget.MentionSpan
import cn.valmeno.xrb.board.ui.widget.richtext.RichTextLinkSpan
import im.valmeno.xrb.http.kanban.model.CommentAt
import im.valmeno.xrb.http.kanban.model.CommentAtInfo
import im.valmeno.xrb.http.kanban.model.CommentContent

object CommentSpanHelper {

/**
 * Returns true only when the text from start to inputEnd is exactly one "@". For "hi @", start 3
 * and inputEnd 4 give true, while start 3 and inputEnd 3 give false because the range is empty.
 */
fun isAtSymbol(text: String, start: Int, inputEnd: Int): Boolean {
    if (inputEnd - start > 0) {
        val input = text.substring(start, inputEnd)
        return input == "@"
    }

    return false
}

/**
 * Each range that parses becomes a selectable MentionSpan in the pressed state. If a range reaches
 * past the body, setSpan throws and the catch drops just that mention, so the remaining ranges are
 * still applied.
 */
private fun applyKanbanSpans(
    color: Int, ss: SpannableString, atKanbanSpan: List<String>,
    @FloatRange(from = 0.0, to = 1.0) alpha: Float,
) {
    if (atKanbanSpan.isNotEmpty()) {
        for (span in atKanbanSpan) {
            parseIndexRange(span)?.let { range ->
                val (start, len) = range
                val end = start + len
                try {
                    val span = MentionSpan(color, "看板成员", selectable = true, alpha = alpha).apply {
                        setPressed(true)
                    }
                    ss.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                } catch (e: Exception) {
                    // do nothing
                }
            }
        }
    }
}

/**
 * Member mentions carry their own accountId and are not selectable. As with the other apply
 * methods, a range that does not parse is skipped, and one beyond the body is dropped by the
 * catch.
 */
private fun applyMemberSpans(
    color: Int, ss: SpannableString, at: List<CommentAt>,
    @FloatRange(from = 0.0, to = 1.0) alpha: Float,
) {
    if (at.isNotEmpty()) {
        for (commentAt in at) {
            parseIndexRange(commentAt.index)?.let { range ->
                val (start, len) = range
                val end = start + len
                try {
                    val memberSpan = MentionSpan(color, commentAt.accountId, alpha = alpha)

                    ss.setSpan(memberSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                } catch (e: Exception) {
                    // do nothing.
                }
            }
        }
    }
}

/**
 * Member spans are applied first, then board spans, then card spans. setSpan adds each new span
 * object rather than replacing one, so overlapping ranges end up carrying several MentionSpans.
 */
fun buildAtSpannable(
    color: Int, body: String, atInfo: CommentAtInfo,
    @FloatRange(from = 0.0, to = 1.0) alpha: Float = 1f,
): SpannableString {
    val ss = SpannableString(body)
    applyMemberSpans(color, ss, atInfo.at, alpha)
    applyKanbanSpans(color, ss, atInfo.atKanban, alpha)
    applyCardSpans(color, ss, atInfo.atCard, alpha)

    return ss
}

/**
 * Works like applyKanbanSpans, but marks the span selected instead of pressed.
 */
private fun applyCardSpans(
    color: Int, ss: SpannableString, atCardSpan: List<String>,
    @FloatRange(from = 0.0, to = 1.0) alpha: Float,
) {
    if (atCardSpan.isNotEmpty()) {
        for (span in atCardSpan) {
            parseIndexRange(span)?.let { range ->
                val (start, len) = range
                val end = start + len
                try {
                    val span = MentionSpan(color, "全部卡片成员", selectable = true, alpha = alpha).apply {
                        setSelected(true)
                    }
                    ss.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                } catch (e: Exception) {
                    // do nothing
                }
            }
        }
    }
}

/**
 * Parses "start-length", so "5-3" gives (5, 3), covering characters 5 to 7. Anything without
 * exactly one dash, with an empty side, a negative start or a zero length gives null. For example,
 * "5-0" fails the length check, and "-3" splits into "" and "3" and fails the empty check.
 */
fun parseIndexRange(index: String): Pair<Int, Int>? {
    val range = index.split(Regex("-"))
    if (range.size == 2) {
        val (hint, text) = range
        if (hint.isNotEmpty() && text.isNotEmpty()) {
            val start = Integer.parseInt(hint)
            val len = Integer.parseInt(text)
            if (start >= 0 && len > 0) {
                return start to len
            }
        }
    }

    return null
}

/**
 * Copies into a SpannableStringBuilder so any CharSequence can be searched. Returns the first
 * MentionSpan whose range contains offset with both ends inclusive. A span from 3 to 7 therefore
 * matches offsets 3 through 7, so a caret placed right after a mention still finds it.
 */
fun findSpanAt(cs: CharSequence, offset: Int): MentionSpan? {
    val ssb = SpannableStringBuilder(cs)
    val spans: Array<out MentionSpan>? = ssb.getSpans(0, cs.length, MentionSpan::class.java)
    spans?.let {
        if (it.isNotEmpty()) {
            for (span in it) {
                val start = ssb.getSpanStart(span)
                val end = ssb.getSpanEnd(span)
                if (offset in start..end) {
                    return span
                }
            }
        }
    }

    return null
}

/**
 * Returns the first MentionSpan that overlaps [start, start + count); only spans lying wholly
 * before or wholly after are skipped. For a span from 3 to 7: start 7 with count 1 does not match,
 * and start 2 with count 1 does not match because 3 <= 3. Start 5 with count 0 does match, so a
 * deletion or insertion point inside a mention finds it.
 */
fun findSpanInRange(cs: CharSequence, start: Int, count: Int): MentionSpan? {
    val ssb = SpannableStringBuilder(cs)
    val spans: Array<out MentionSpan>? = ssb.getSpans(0, cs.length, MentionSpan::class.java)
    spans?.let {
        if (it.isNotEmpty()) {
            for (span in it) {
                val startIdx = ssb.getSpanStart(span)
                val endIdx = ssb.getSpanEnd(span)
                if (start + count <= startIdx || start >= endIdx) {
                    continue
                }

                return span
            }
        }
    }

    return null
}

/**
 * Creates a plain, non-selectable mention.
 */
fun createMentionSpanText(cs: CharSequence, color: Int, accountId: String, atStart: Int, atEnd: Int): SpannableString {
    return createMentionSpanTextFlagged(cs, color, accountId, atStart, atEnd, pressed = false, selected = false)
}

fun createMentionSpanTextFlagged(
    cs: CharSequence,
    color: Int,
    accountId: String,
    atStart: Int,
    atEnd: Int,
    pressed: Boolean,
    selected: Boolean,
): SpannableString {
    val ss = copySpans(cs)

    // The span is made selectable only when one of the flags is set, and both flags are then
    // applied as given.
    val atSpan = if (pressed || selected) {
        MentionSpan(color, accountId, selectable = true).apply {
            setPressed(pressed)
            setSelected(selected)
        }
    } else {
        MentionSpan(color, accountId)
    }
    // A range outside the text makes setSpan throw. The text is then returned with its copied
    // mentions and no new span.
    try {
        ss.setSpan(atSpan, atStart, atEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    } catch (e: Exception) {
        // do nothing.
    }

    return ss
}

/**
 * Rebuilds the plain text and reattaches only MentionSpans, as the same span instances at the same
 * positions, with flags reset to exclusive-exclusive. Spans of any other type are dropped. Callers
 * add new spans to this copy and not to cs.
 */
fun copySpans(cs: CharSequence): SpannableString {
    val ss = SpannableString(cs.toString())

    val ssb = SpannableStringBuilder(cs)
    val spans = ssb.getSpans(0, cs.length, MentionSpan::class.java)
    if (spans != null) {
        for (span in spans) {
            val start = ssb.getSpanStart(span)
            val end = ssb.getSpanEnd(span)
            try {
                ss.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } catch (e: Exception) {
                // do nothing
            }
        }
    }
    return ss
}

/**
 * If atInfo is null, or it lists no ranges, the body is split by splitLinks. Each piece whose md5
 * equals the id of an entry in richLinks goes through appendSpanWithIcon, and every other piece is
 * appended as plain text. Otherwise the body is cut into typed pieces around the sorted mention
 * ranges, and those pieces are appended in order.
 */
fun buildRichText(
    color: Int,
    commentContent: CommentContent,
    richLinks: List<RichTextLinkDTO>? = null,
    @FloatRange(from = 0.0, to = 1.0) alpha: Float = 1f,
    @ColorInt linkTextColor: Int = Color.parseColor("#3B5998"),
): SpannableStringBuilder {
    val ss = commentContent.body
    val atInfo = commentContent.atInfo

    val ssbd = SpannableStringBuilder()
    atInfo?.apply {
        // process at info
        // Now support "@",卡片成员",看板成员"
        val atSpan = mutableListOf<SplitContent>()
        // Member, card and board ranges are merged into one list and sorted by start, so the
        // pieces are emitted in text order.
        val ranges = mutableListOf<String>()
        ranges.addAll(at.map { it.index }) // @
        ranges.addAll(atCard) // card
        ranges.addAll(atKanban) // board
        ranges.sortBy { it.substringBefore("-").toInt() }

        if (ranges.isEmpty()) {
            // 没有行内的@信息，判断是否为某一个Link
            ss.splitLinks().first.forEach {
                val link = richLinks?.firstOrNull { dto ->
                    dto.id == it.md5()
                }
                if (link != null) {
                    appendSpanWithIcon(ssbd, LinkParserParams(link, linkTextColor))
                } else {
                    ssbd.append(it)
                }
            }
        } else {
            ranges.forEachIndexed { position, item ->
                parseIndexRange(item)?.let { range ->

                    val (start, len) = range
                    // Only the first range emits the text before it. For the body "hi @Ann see"
                    // with the range "3-4", this prefix is "hi ".
                    if (position == 0 && start > 0) {
                        // 添加起始的文本内容
                        ss.substring(0, start).splitLinks().let { result ->
                            val (texts, typesList) = result
                            // If splitLinks yields no pieces, the whole gap is kept as plain text
                            // (type 0). Otherwise a piece becomes a link (type 1) when it also
                            // appears in the second list.
                            if (texts.isEmpty()) {
                                atSpan.add(
                                    SplitContent(ss.substring(0, start), 0)
                                )
                            } else {
                                atSpan.addAll(
                                    texts.map {
                                        SplitContent(
                                            content = it,
                                            type = if (typesList.contains(it)) 1 else 0
                                        )
                                    }
                                )
                            }
                        }
                    }

                    //@的内容
                    val end = start + len
                    // A mention is emitted as type 2 only if it fits inside the body. For "3-4" on
                    // "hi @Ann see" this gives "@Ann" with end 7.
                    if (end <= ss.length) {
                        atSpan.add(
                            SplitContent(
                                ss.substring(start, end),
                                2
                            )
                        )
                    }

                    // Every range but the last, unless it reaches past the body, emits the gap up
                    // to the next range's start. After the last range, the remaining tail is
                    // emitted if there is one.
                    if (position < ranges.size - 1 && end <= ss.length) {
                        //添加被@的内容和下一个@内容之间的文本内容
                        parseIndexRange(ranges[position + 1])?.let { nextRange ->
                            val nextStart = nextRange.first
                            // Emits the gap from this mention's end to the next range's start.
                            // With a following range "9-2", the gap is substring(7, 9).
                            ss.substring(end, nextStart).splitLinks().let { result ->
                                val (texts, typesList) = result
                                if (texts.isEmpty()) {
                                    atSpan.add(
                                        SplitContent(ss.substring(end, nextStart), 0)
                                    )
                                } else {
                                    atSpan.addAll(
                                        texts.map {
                                            SplitContent(
                                                content = it,
                                                type = if (typesList.contains(it)) 1 else 0
                                            )
                                        }
                                    )
                                }
                            }
                        }
                    } else {
                        //被@信息之后的文本内容
                        if (end < ss.length) {
                            // Emits the tail after the last range. For "3-4" on the 11-character
                            // "hi @Ann see", the tail is " see", taken from 7 to 11. If a mention
                            // runs past the body, end is not below the length and no tail is
                            // emitted.
                            ss.substring(end, ss.length).splitLinks().let { result ->
                                val (texts, typesList) = result
                                if (texts.isEmpty()) {
                                    atSpan.add(
                                        SplitContent(ss.substring(end, ss.length), 0)
                                    )
                                } else {
                                    atSpan.addAll(
                                        texts.map {
                                            SplitContent(
                                                content = it,
                                                type = if (typesList.contains(it)) 1 else 0
                                            )
                                        }
                                    )
                                }
                            }
                        }
                    }
                }

            }

            //开始构建
            atSpan.forEach { result ->
                val type = result.type
                val content = result.content
                // Type 2 pieces get a MentionSpan with an empty account id, type 1 pieces are
                // matched to richLinks by md5, and type 0 pieces are appended unchanged.
                if (type == 2) {
                    val start = ssbd.length
                    ssbd.append(content)
                    val span =
                        MentionSpan(color, "", alpha = alpha)
                    ssbd.setSpan(
                        span,
                        start,
                        start + content.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } else if (type == 1) {
                    // link
                    val link = richLinks?.firstOrNull { dto ->
                        dto.id == content.md5()
                    }
                    if (link != null) {
                        appendSpanWithIcon(ssbd, LinkParserParams(link, linkTextColor))
                    } else {
                        ssbd.append(content)
                    }
                } else {
                    ssbd.append(content)
                }
            }
        }
    } ?: ss.splitLinks().first.forEach {
        // Used only when atInfo is null. Each piece is matched to richLinks by md5, the same way
        // as in the no-range branch above.
        val link = richLinks?.firstOrNull { dto -> dto.id == it.md5() }
        if (link != null) {
            appendSpanWithIcon(ssbd, LinkParserParams(link, linkTextColor))
        } else {
            ssbd.append(it)
        }
    }
    return ssbd
}

/**
 * A type 1 link gets the icon_link_card drawable and a type 2 link gets icon_link_kanban. Other
 * types, or a missing top activity, get no icon. The link text is appended in every case.
 */
fun appendSpanWithIcon(
    builder: SpannableStringBuilder, params: LinkParserParams,
) {
    var drawable: Drawable? = null
    when (params.richTextLinkDTO.type) {
        1 -> {
            val activity = ActivityStack.getInstance().topActivity
            drawable = if (activity != null) {
                ActivityResolver.getDrawable(activity, R.drawable.icon_link_card)
            } else {
                null
            }
        }
        2 -> {
            val activity = ActivityStack.getInstance().topActivity
            drawable = if (activity != null) {
                ActivityResolver.getDrawable(activity, R.drawable.icon_link_kanban)
            } else {
                null
            }
        }
    }

    // The icon is sized to params.iconSize converted from dp through the top activity, or to its
    // intrinsic size if there is no activity. It is tinted with linkTextColor using SRC_ATOP.
    drawable?.apply {
        val activity = ActivityStack.getInstance().topActivity
        val width = if (activity != null) {
            com.qmuiteam.qmui.util.QMUIDisplayHelper.dp2px(activity, params.iconSize)
        } else {
            intrinsicWidth
        }
        val activity2 = ActivityStack.getInstance().topActivity
        val height = if (activity2 != null) {
            com.qmuiteam.qmui.util.QMUIDisplayHelper.dp2px(activity2, params.iconSize)
        } else {
            intrinsicHeight
        }
        setColorFilter(params.linkTextColor, PorterDuff.Mode.SRC_ATOP)
        setBounds(
            0, 0,
            width,
            height
        )
    }
    // The margins are 4dp, or 8 px when there is no activity. The image span covers a
    // six-character "[icon]" placeholder, so start + 6 has to match the length of that literal.
    drawable?.apply {
        val activity = ActivityStack.getInstance().topActivity
        val marginEnd =
            if (activity != null) com.qmuiteam.qmui.util.QMUIDisplayHelper.dp2px(activity, 4) else 8
        val span = com.qmuiteam.qmui.span.QMUIMarginImageSpan(
            this,
            -100,
            marginEnd,
            marginEnd
        )
        val start = builder.length
        builder.append("[icon]")
        builder.setSpan(
            span,
            start,
            start + 6,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }

    // The shown text is parserResult, falling back to content. It is wrapped in a RichTextLinkSpan
    // that carries the colour, the underline flag and the DTO.
    val content = params.richTextLinkDTO.parserResult
        ?: params.richTextLinkDTO.content
    val start = builder.length
    builder.append(content)

    val richTextLinkSpan = RichTextLinkSpan(
        params.linkTextColor, params.needUnderline, params.richTextLinkDTO
    )

    builder.setSpan(
        richTextLinkSpan,
        start,
        start + content.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
}
}
