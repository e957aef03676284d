/*
 * A clickable span with an empty click handler, used only to draw its text underlined.
 */
package cn.valmeno.xrb.board.ui.activity

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * 下划线ClickSpan
 */
class UnderlineClickSpan : ClickableSpan() {
    override fun onClick(widget: View) {
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = true
    }
}
