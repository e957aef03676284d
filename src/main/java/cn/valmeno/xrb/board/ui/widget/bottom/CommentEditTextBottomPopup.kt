/*
 * A bottom popup for writing a card comment with @-mention spans. It fills an EditText from a
 * draft, from a mention of a replied-to comment's author, or from default text, and keeps a submit
 * button's clickability and alpha in step with the text. The class is its own TextWatcher:
 * beforeTextChanged marks or strips MentionSpans around an edit, afterTextChanged deletes a whole
 * marked mention, and onTextChanged can hide the keyboard and notify the callback. Submitting
 * hands the trimmed text to the callback; any other dismissal hands the current text over as a
 * draft.
 */
package cn.valmeno.xrb.board.ui.widget.bottom

import android.content.Context
import android.content.res.Configuration
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.ui.helper.createRoundedDrawable
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.base.ui.widget.input.SimpleTextWatcher
import cn.valmeno.xrb.board.service.model.db.CardCommentDraftVO
import cn.valmeno.xrb.board.sdk.ThemeColors
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.domain.CardCommentVO
import cn.valmeno.xrb.board.ui.helper.CommentSpanHelper
import cn.valmeno.xrb.board.ui.widget.MentionSpan

import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.KeyboardUtils

/**
 * The callback receives the submitted text, the mention notification and drafts; onCreate must run
 * before the watcher methods or insertAtMention, since they use the lateinit inputContent.
 */
class CommentEditTextBottomPopup(
    private val mContext: Context,
    private val callback: CommentSubmitCallback,
) : BottomPopupView(mContext), TextWatcher {
    /**
     * Read only in onCreate, where a non-null draft wins over both cardCommentVO and defaultText;
     * cleared after a successful submit.
     */
    var draft: CardCommentDraftVO? = null
    private lateinit var inputContent: EditText
    /**
     * Stays 0 until setThemeColor is called; button drawables built in onCreate use whatever value
     * is current then.
     */
    private var themeColor: Int = 0
    /**
     * Applied only in onCreate, so it must be set before the popup is created.
     */
    var hintText: String = mContext.getString(R.string.et_hint_enter_comment)
    var defaultText: String? = null
        set(value) {
            field = value
            // The second argument means disabled, so a null or empty text disables the button. The
            // button is null until onCreate() runs, and setButtonEnabled ignores null.
            setButtonEnabled(okButtonLayout, value.isNullOrEmpty())
        }
    private var okButtonLayout: RelativeLayout? = null
    /**
     * Decides whether onDismiss saves a draft; the submit click clears it, and failed validation
     * sets it back to true.
     */
    private var dismissOnTouchOutside = true
    /**
     * The comment being replied to: without a draft its author is inserted as a mention, and its
     * id goes with any saved draft.
     */
    var cardCommentVO: CardCommentVO? = null

    // 标记已插入 @人的范围, 用于删除时整体删除
    private var atSpanStart = -1000
    /**
     * -1000 means no mention is pending removal. beforeTextChanged sets both ends when a
     * single-character delete starts at a span's end, and afterTextChanged consumes and resets
     * them.
     */
    private var atSpanEnd = -1000

    override fun getImplLayoutId(): Int {
        return R.layout.kbui_custom_comment_input
    }

    // 平板上让内容区域使用最大宽度并铺满高度
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (DeviceUtils.isTablet(mContext)) {
            val contentView = popupContentView
            val params = contentView.layoutParams
            params.width = maxWidth
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            contentView.layoutParams = params
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        postDelayed({
            KeyboardUtils.showSoftInput(inputContent)
            inputContent.isCursorVisible = true
        }, 300)
    }

    override fun afterTextChanged(s: Editable?) {
        if (s.isNullOrEmpty()) return
        // 退格删到@人的末尾时, 把整个@人的内容一起删掉
        if (atSpanEnd >= 0 && atSpanStart >= 0) {
            val spannableStringBuilder = SpannableStringBuilder(inputContent.text)
            val end = inputContent.selectionStart
            val spans = spannableStringBuilder.getSpans(
                0,
                end,
                MentionSpan::class.java
            )
            if (spans != null && spans.isNotEmpty()) {
                val span = spans.last()
                val spanStart = spannableStringBuilder.getSpanStart(span)
                val spanEnd = spannableStringBuilder.getSpanEnd(span)
                /* 如果这个end刚好是@的end, 那么这个范围就是要删掉的at span
                */
                if (spanStart == atSpanStart && spanEnd == (atSpanEnd - 1)) {
                    inputContent.text?.delete(spanStart, end)
                    atSpanStart = -1000
                    atSpanEnd = -1000
                }
            }
        }
    }

    /**
     * Runs on a SpannableStringBuilder copy, so span positions are read before the edit is applied
     * to the real text.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        if (s == null || s.isEmpty()) return
        // An equal-length replacement removes whichever span CommentSpanHelper.findSpanAt returns
        // for position start + count, so replaced text loses its mention styling.
        if (count == after) {
            val targetSpan = CommentSpanHelper.findSpanAt(inputContent.text, start + count)
            if (targetSpan != null) {
                inputContent.text?.removeSpan(targetSpan)
            }
            return
        }
        // 处理删除的情况
        // 删除span的情况, 1是删除文字,一次删除多个代表删除span
        val delLength = count - after
        if (delLength == 1) {
            val spannableStringBuilder = SpannableStringBuilder(inputContent.text)
            val end = inputContent.selectionStart
            val spans = spannableStringBuilder.getSpans(
                0,
                end,
                MentionSpan::class.java
            )
            if (spans != null && spans.isNotEmpty()) {
                val span = spans.last()
                val spanStart = spannableStringBuilder.getSpanStart(span)
                val spanEnd = spannableStringBuilder.getSpanEnd(span)
                /* 如果这个end刚好是@的end, 那么这个范围就是要删掉的at span
                */
                if (end == spanEnd) {
                    atSpanStart = spanStart
                    atSpanEnd = spanEnd
                } else {
                    // 文字的删除导致span应该被删除
                    val spans2 = spannableStringBuilder.getSpans(
                        0,
                        inputContent.text.length,
                        MentionSpan::class.java
                    )
                    if (spans2 != null && spans2.isNotEmpty()) {
                        spans2.forEach { span2 ->
                            val spanStart2 = spannableStringBuilder.getSpanStart(span2)
                            val spanEnd2 = spannableStringBuilder.getSpanEnd(span2)
                            // Removes any span overlapping the deleted range. Example: span 3..8,
                            // deleting index 5 (start 5, count 1): 6 > 3 and 5 < 8, so the span
                            // goes and its text stays as plain text.
                            if (start + count > spanStart2 && start < spanEnd2) {
                                // remove
                                inputContent.text?.removeSpan(span2)
                            }
                        }
                    }
                }
            }
        } else if (delLength > 1) {
            // 查看有没有删除的是span
            val targetSpan =
                CommentSpanHelper.findSpanInRange(inputContent.text, start, count)
            if (targetSpan != null) {
                inputContent.text?.removeSpan(targetSpan)
            }
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // The check runs on the edited range start + before to start + count; a match hides the
        // keyboard and calls onMentionRemoved.
        if (CommentSpanHelper.isAtSymbol(inputContent.text.toString(), start + before, start + count)) {
            KeyboardUtils.hideSoftInput(inputContent)
            callback.onMentionRemoved()
        }
    }


    override fun onCreate() {
        super.onCreate()
        findViewById<RelativeLayout>(R.id.rl_ok_btn).apply {
            background = createRoundedDrawable(ColorUtil.opaqueColor(themeColor), DensityUtils.dp2px(context, 17.5F).toFloat())
            setOnClickListener {
                // Clearing this flag stops onDismiss() from saving the text as a draft while the popup
                // closes after submitting.
                setDismissOnTouchOutside(false)
                submitComment()
            }
            // This first state follows defaultText only; the draft, mention or default-text
            // branches below can override it.
            setButtonEnabled(this, defaultText.isNullOrEmpty())
            okButtonLayout = this
        }
        inputContent = findViewById<EditText>(R.id.et_input_content)
        inputContent.also { textView ->
            textView.hint = hintText
            draft?.let {
                // Mention spans are rebuilt from the draft's atInfo when present, and the cursor
                // goes to the end of the body.
                val spannableString = it.content.atInfo?.let { atInfo ->
                    CommentSpanHelper.buildAtSpannable(themeColor, it.content.body, atInfo)
                } ?: SpannableString(it.content.body)
                textView.setText(spannableString)
                textView.setSelection(spannableString.length)
                setButtonEnabled(okButtonLayout, it.content.body.isEmpty())
            }
            // Without a draft, a reply mention takes priority over defaultText; the button is
            // enabled because the inserted mention is never empty.
            if (draft == null) {
                cardCommentVO?.let {
                    insertAtMention(it.user.accountId, it.user.name, false)
                    setButtonEnabled(okButtonLayout, false)
                } ?: defaultText?.let {
                    textView.setText(it)
                    textView.setSelection(it.length)
                    setButtonEnabled(okButtonLayout, it.isEmpty())
                }
            }
        }
        // Both watchers are added after the initial text is set, so loading a draft or mention
        // does not run the span handling above.
        inputContent.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                setButtonEnabled(okButtonLayout, s.toString().isEmpty())
            }
        })
        inputContent.addTextChangedListener(this)
    }

    // 不是通过提交按钮关闭时, 自动保存草稿
    override fun onDismiss() {
        if (dismissOnTouchOutside) {
            /* 1.如果要保存的草稿是@xxx的情况,则默认这个编辑器已经没有编辑内容
               2.插入@xxx && 插入后没有编辑过的情况，弹窗内容是"@xxx "
            */
            val insertContent = inputContent.text.toString()
            cardCommentVO?.let {
                val equalAt = "@${it.user.name} "
                if (insertContent != equalAt) {
                    callback.onDraft(inputContent.text, it.id)
                }
            } ?: callback.onDraft(inputContent.text)
        }
        super.onDismiss()
    }

    override fun onShow() {
        super.onShow()
    }

    /**
     * Before onCreate this only stores the color; afterwards it repaints the button fully opaque.
     */
    fun setThemeColor(themeColor: Int) {
        this.themeColor = themeColor
        okButtonLayout?.let {
            it.background = createRoundedDrawable(
                ColorUtil.opaqueColor(themeColor),
                DensityUtils.dp2px(context, 17.5F).toFloat()
            )
        }
    }

    fun setDismissOnTouchOutside(value: Boolean) {
        dismissOnTouchOutside = value
    }

    fun getThemeColor() = themeColor

    fun insertAtMention(atOfUsername: String, atName: String, withoutAt: Boolean) {
        val start = inputContent.selectionStart
        val atText = if (withoutAt) "$atName " else "@$atName "
        inputContent.text?.insert(
            start,
            atText
        )
        val decimalSpanStart = if (withoutAt) {
            start - 1
        } else {
            start
        }
        val decimalSpanEnd = start + atText.length
        val decimalText = CommentSpanHelper.createMentionSpanText(
            inputContent.text, themeColor, atOfUsername, decimalSpanStart, decimalSpanEnd
        )
        // The spanned copy replaces the whole text, so the selection is set again afterwards.
        inputContent.setText(decimalText)
        // set光标到插入的@后面
        inputContent.setSelection(decimalSpanEnd)
    }

    /**
     * Same insertion as insertAtMention, but with an empty account id and the bold and underline
     * flags passed to the span helper.
     */
    fun insertAtMentionStyled(atName: String, withoutAt: Boolean, bold: Boolean, underline: Boolean) {
        val start = inputContent.selectionStart
        val atText = if (withoutAt) "$atName " else "@$atName "
        inputContent.text?.insert(start, atText)
        val decimalSpanStart = if (withoutAt) start - 1 else start
        val decimalSpanEnd = start + atText.length
        val decimalText = CommentSpanHelper.createMentionSpanTextFlagged(
            inputContent.text, themeColor, "", decimalSpanStart, decimalSpanEnd, bold, underline
        )
        inputContent.setText(decimalText)
        inputContent.setSelection(decimalSpanEnd)
    }

    private fun submitComment() {
        // Trims characters up to and including the space (spaces and control characters) from both
        // ends before validating.
        val inputText = inputContent.text.trim { it <= ' ' }
        if (inputText.isEmpty()) {
            // Validation failed and the popup stays open, so draft saving on dismiss is turned
            // back on.
            setDismissOnTouchOutside(true)
            ToastHelper.showWarning(mContext, R.string.toast_empty_please_enter_comment)
        } else if (inputText.length > ThemeColors.CacheConfig.maxSegmentLength) {
            setDismissOnTouchOutside(true)
            ToastHelper.showWarning(mContext, R.string.card_comment_max_lenth_limit)
        } else {
            callback.onCommentSubmit(inputText, cardCommentVO)
            inputContent.setText("")
            // Assigning through the setter also disables the button.
            defaultText = ""
            draft = null
            dismiss()
        }
    }

    /**
     * disabled gives alpha 0.5 and no clicks; otherwise the theme color is drawn at full alpha.
     */
    private fun setButtonEnabled(view: View?, disabled: Boolean) {
        if (view != null) {
            view.isClickable = !disabled
            view.background = createRoundedDrawable(
                ColorUtil.withAlpha(themeColor, if (disabled) 0.5f else 1f), DensityUtils.dp2px(context, 17.5F).toFloat()
            )
        }
    }


    // 评论输入回调
    interface CommentSubmitCallback {
        fun onCommentSubmit(text: CharSequence, card: CardCommentVO?)

        fun onMentionRemoved()

        /**
         * draftId is the replied-to comment's id, or null for a plain comment.
         */
        fun onDraft(text: CharSequence, draftId: String? = null)
    }
}
