/*
 * Marks a run of text as a mention of one account: paints it in its own colour without underline,
 * logs the account id on tap, and holds selected and pressed flags for callers.
 */
package cn.valmeno.xrb.board.ui.widget

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.annotation.FloatRange
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.helper.ColorUtil

class MentionSpan(
    private val color: Int = 0xFFD64E,
    private val accountId: String,
    private val selectable: Boolean = false,
    @FloatRange(from = 0.0, to = 1.0) private val alpha: Float = 1.0f,
) : ClickableSpan() {
    /**
     * These flags are only stored; nothing in this class reads them, so they change neither
     * drawing nor clicks.
     */
    private var isSelected = false
    private var isPressed = false

    fun getAccountId(): String {
        return accountId
    }

    fun isEnabled(): Boolean {
        return selectable
    }

    fun isSelected(): Boolean {
        return isSelected
    }

    fun isPressed(): Boolean {
        return isPressed
    }

    fun setSelected(selected: Boolean) {
        isSelected = selected
    }

    fun setPressed(pressed: Boolean) {
        isPressed = pressed
    }

    override fun onClick(widget: View) {
        QtLog.logError("点击了@，accountId${accountId}")
    }

    override fun updateDrawState(ds: TextPaint) {
        // Turning underline off overrides the default link look of ClickableSpan.
        ds.color = ColorUtil.withAlpha(color, alpha)
        ds.isUnderlineText = false
    }

    companion object
}
